/*
 * Holds a table of integer values for the rest of the program as public static fields of one final
 * class: a long set of named int scalars, then named int arrays. There are no methods. Each value
 * comes from a field initializer, or is the int default, and is fixed once, in textual order, when
 * the class is first initialized. Other code reads the values straight through the class name.
 * None of the fields is final, so any code can reassign a scalar, swap an array or overwrite an
 * element, and every later reader sees that change.
 */
package resources;

/**
 * Final blocks subclassing, but no constructor is declared, so Java supplies a public no-argument
 * one. An instance would carry no state, since every field here is static.
 */
public final class ResourceIds {
    /**
     * The scalar fields are static but not final, so none is a constant variable. A read in
     * another class is a live field access, not a value copied in at build time, so a value edited
     * here or assigned at run time is what every reader sees. For the same reason these fields
     * cannot serve as switch case labels or annotation values, which need constant expressions.
     */
    public static int val_A0 = 4;
    /**
     * Many fields share a number; val_A0, val_K and val_c4 are all 4, for example. Nothing in this
     * class ties them together, so editing one leaves the others unchanged.
     */
    public static int val_A1 = 26;
    public static int val_A3 = 12;
    public static int val_A4 = 7;
    public static int val_A5 = 8;
    public static int val_A6 = 5;
    /**
     * val_A7, val_B7 and val_C7 step by two (10, 12, 14). The lowercase ...7 fields from val_a7 =
     * 12 up to val_o7 = 26 step by one instead.
     */
    public static int val_A7 = 10;
    public static int val_A8 = 46;
    public static int val_B0 = 5;
    public static int val_B1 = 27;
    /**
     * A field with no initializer, like this one, holds the int default 0 once the class is
     * initialized. The same goes for val_D2, val_E7, val_G7, val_H4 and every other bare
     * declaration below, so a reader gets 0 rather than an error.
     */
    public static int val_B2;
    public static int val_B3 = 13;
    public static int val_B4 = 8;
    public static int val_B5 = 9;
    public static int val_B6 = 6;
    public static int val_B7 = 12;
    public static int val_B8 = 47;
    public static int val_C0 = 6;
    public static int val_C1 = 28;
    public static int val_C3 = 14;
    public static int val_C4 = 9;
    public static int val_C5 = 10;
    public static int val_C6 = 7;
    public static int val_C7 = 14;
    public static int val_C8 = 48;
    public static int val_D0 = 7;
    public static int val_D1 = 29;
    public static int val_D2;
    public static int val_D3 = 15;
    public static int val_D4 = 10;
    public static int val_D5 = 11;
    public static int val_D6 = 8;
    public static int val_D8 = 49;
    public static int val_E0 = 8;
    public static int val_E1 = 30;
    public static int val_E2 = 1;
    public static int val_E3 = 16;
    public static int val_E5 = 12;
    public static int val_E6 = 9;
    public static int val_E7;
    public static int val_E8 = 50;
    public static int val_F0 = 9;
    public static int val_F1 = 31;
    public static int val_F3 = 19;
    public static int val_F5 = 13;
    public static int val_F8 = 51;
    /**
     * val_G takes the default 0, and val_H through val_Z below are 1 through 19, one step per
     * letter. The single-letter uppercase fields therefore cover 0 to 19 with no gap and no
     * repeat.
     */
    public static int val_G;
    public static int val_G0 = 10;
    public static int val_G1 = 32;
    public static int val_G3 = 20;
    public static int val_G5 = 14;
    public static int val_G7;
    public static int val_G8 = 52;
    public static int val_H = 1;
    public static int val_H0 = 11;
    public static int val_H1 = 33;
    public static int val_H3 = 21;
    public static int val_H4;
    public static int val_H5 = 15;
    /**
     * val_H7 through val_Z7 repeat val_H through val_Z value for value (1 through 19), yet each is
     * its own field, so changing val_K leaves val_K7 at 4.
     */
    public static int val_H7 = 1;
    public static int val_H8 = 53;
    public static int val_I = 2;
    public static int val_I0 = 12;
    public static int val_I1 = 34;
    public static int val_I2;
    public static int val_I4 = 1;
    public static int val_I7 = 2;
    public static int val_I8 = 54;
    public static int val_J = 3;
    public static int val_J0 = 13;
    public static int val_J1 = 35;
    public static int val_J2 = 1;
    public static int val_J3;
    public static int val_J7 = 3;
    public static int val_J8 = 55;
    public static int val_K = 4;
    public static int val_K0 = 14;
    public static int val_K1 = 36;
    public static int val_K2 = 2;
    public static int val_K3 = 1;
    public static int val_K4;
    public static int val_K7 = 4;
    public static int val_K8 = 56;
    public static int val_L = 5;
    public static int val_L0 = 15;
    public static int val_L1 = 37;
    public static int val_L3 = 2;
    public static int val_L4 = 1;
    public static int val_L7 = 5;
    public static int val_L8 = 57;
    public static int val_M = 6;
    public static int val_M0 = 16;
    /**
     * val_M1 is 39, two above val_L1 = 37, while val_A1 through val_L1 rise by one from 26. No
     * uppercase ...1 field holds 38.
     */
    public static int val_M1 = 39;
    public static int val_M3 = 3;
    public static int val_M7 = 6;
    public static int val_M8 = 58;
    public static int val_N = 7;
    public static int val_N0 = 17;
    public static int val_N1 = 40;
    public static int val_N7 = 7;
    public static int val_N8 = 59;
    public static int val_O = 8;
    public static int val_O0 = 18;
    public static int val_O1 = 41;
    public static int val_O3 = 1;
    public static int val_O4;
    public static int val_O6;
    public static int val_O7 = 8;
    public static int val_O8 = 60;
    public static int val_P = 9;
    public static int val_P0 = 19;
    public static int val_P3 = 2;
    public static int val_P4 = 1;
    public static int val_P6 = 1;
    public static int val_P7 = 9;
    public static int val_P8 = 61;
    public static int val_Q = 10;
    public static int val_Q0 = 20;
    public static int val_Q1;
    public static int val_Q3 = 3;
    public static int val_Q4 = 2;
    public static int val_Q5;
    public static int val_Q6 = 2;
    public static int val_Q7 = 10;
    /**
     * val_Q8 is 64, three above val_P8 = 61. Otherwise the uppercase ...8 fields rise by one:
     * val_A8 = 46 through val_P8 = 61, then val_Q8 = 64 through val_Z8 = 73. No ...8 field holds
     * 62 or 63.
     */
    public static int val_Q8 = 64;
    public static int val_R = 11;
    public static int val_R0 = 21;
    public static int val_R1 = 1;
    public static int val_R3 = 4;
    public static int val_R6 = 3;
    public static int val_R7 = 11;
    public static int val_R8 = 65;
    public static int val_S = 12;
    /**
     * val_S0 is 23, two above val_R0 = 21, while val_A0 through val_R0 each rise by one from 4.
     * val_W0 then drops to 3.
     */
    public static int val_S0 = 23;
    public static int val_S1 = 2;
    public static int val_S3 = 5;
    public static int val_S4;
    public static int val_S6 = 4;
    public static int val_S7 = 12;
    public static int val_S8 = 66;
    public static int val_T = 13;
    public static int val_T1 = 3;
    public static int val_T3 = 7;
    public static int val_T4 = 1;
    public static int val_T6 = 5;
    public static int val_T7 = 13;
    public static int val_T8 = 67;
    public static int val_U = 14;
    public static int val_U1 = 4;
    public static int val_U3 = 8;
    public static int val_U4 = 2;
    public static int val_U5;
    public static int val_U6 = 6;
    public static int val_U7 = 14;
    public static int val_U8 = 68;
    public static int val_V = 15;
    public static int val_V1 = 5;
    public static int val_V3 = 9;
    public static int val_V6 = 7;
    public static int val_V7 = 15;
    public static int val_V8 = 69;
    public static int val_W = 16;
    public static int val_W0 = 3;
    public static int val_W1 = 6;
    public static int val_W3 = 10;
    public static int val_W6 = 8;
    public static int val_W7 = 16;
    public static int val_W8 = 70;
    public static int val_X = 17;
    public static int val_X4;
    public static int val_X5;
    public static int val_X6 = 9;
    public static int val_X7 = 17;
    public static int val_X8 = 71;
    public static int val_Y = 18;
    /**
     * val_Y0, val_Y1 and val_Y3 have no initializer and read as 0. Among the Y fields, only val_Y4
     * and those after it carry non-zero values.
     */
    public static int val_Y0;
    public static int val_Y1;
    public static int val_Y3;
    public static int val_Y4 = 1;
    public static int val_Y6 = 10;
    public static int val_Y7 = 18;
    public static int val_Y8 = 72;
    public static int val_Z = 19;
    public static int val_Z1 = 1;
    public static int val_Z3 = 1;
    public static int val_Z4 = 2;
    public static int val_Z6 = 11;
    public static int val_Z7 = 19;
    public static int val_Z8 = 73;
    public static int val_a0 = 20;
    public static int val_a2 = 2;
    public static int val_a3;
    public static int val_a4 = 2;
    public static int val_a5 = 3;
    public static int val_a7 = 12;
    /**
     * The lowercase ...8 fields run from val_a8 = 20 to val_z8 = 45, one per letter with no gap.
     * val_A8 = 46 continues straight on, so the ...8 fields form one run from 20 to 61 before the
     * jump at val_Q8.
     */
    public static int val_a8 = 20;
    public static int val_b0 = 21;
    public static int val_b1;
    public static int val_b3 = 1;
    public static int val_b4 = 3;
    public static int val_b5 = 4;
    public static int val_b6;
    public static int val_b7 = 13;
    public static int val_b8 = 21;
    public static int val_b9;
    public static int val_c0 = 22;
    public static int val_c1 = 1;
    public static int val_c2;
    public static int val_c4 = 4;
    public static int val_c6 = 1;
    public static int val_c7 = 14;
    public static int val_c8 = 22;
    public static int val_c9 = 1;
    public static int val_d0 = 23;
    public static int val_d1 = 3;
    public static int val_d2 = 1;
    public static int val_d4 = 5;
    public static int val_d6 = 2;
    public static int val_d7 = 15;
    public static int val_d8 = 23;
    public static int val_d9 = 2;
    public static int val_e0 = 24;
    public static int val_e1 = 4;
    public static int val_e4 = 6;
    public static int val_e6 = 3;
    public static int val_e7 = 16;
    public static int val_e8 = 24;
    public static int val_f0 = 25;
    public static int val_f1 = 5;
    public static int val_f2;
    public static int val_f4 = 7;
    public static int val_f6 = 4;
    public static int val_f7 = 17;
    public static int val_f8 = 25;
    public static int val_g0 = 26;
    public static int val_g1 = 6;
    public static int val_g2 = 1;
    public static int val_g3;
    public static int val_g4 = 8;
    public static int val_g6 = 5;
    public static int val_g7 = 18;
    public static int val_g8 = 26;
    public static int val_h1 = 7;
    public static int val_h2 = 2;
    public static int val_h3 = 1;
    public static int val_h4 = 9;
    public static int val_h6 = 6;
    public static int val_h7 = 19;
    public static int val_h8 = 27;
    /**
     * val_i0 restarts at 1 after val_g0 = 26, and val_i0 through val_p0 count 1 to 8. Later,
     * val_s0, val_t0, val_u0 and then val_w0, val_x0, val_y0, val_z0 each start again from 0.
     */
    public static int val_i0 = 1;
    public static int val_i1 = 8;
    public static int val_i3 = 2;
    public static int val_i6 = 7;
    public static int val_i7 = 20;
    public static int val_i8 = 28;
    public static int val_j0 = 2;
    public static int val_j1 = 9;
    public static int val_j3 = 3;
    /**
     * val_j4 is 0 and val_k4 through val_q4 count 1 to 7. This repeats the range that val_a4
     * through val_f4 already cover (2 to 7), so a number such as 4 belongs to both val_c4 and
     * val_n4.
     */
    public static int val_j4;
    public static int val_j6 = 8;
    public static int val_j7 = 21;
    public static int val_j8 = 29;
    public static int val_k0 = 3;
    public static int val_k1 = 10;
    public static int val_k3 = 4;
    public static int val_k4 = 1;
    public static int val_k6 = 9;
    public static int val_k7 = 22;
    public static int val_k8 = 30;
    /**
     * val_l is 0 and val_m through val_t below are 1 through 8. val_w is 0 again, with val_x and
     * val_y at 1 and 2, so the single-letter lowercase fields hold two separate counts starting at
     * 0.
     */
    public static int val_l;
    public static int val_l0 = 4;
    public static int val_l1 = 11;
    public static int val_l3 = 5;
    public static int val_l4 = 2;
    public static int val_l7 = 23;
    public static int val_l8 = 31;
    public static int val_m = 1;
    public static int val_m0 = 5;
    public static int val_m1 = 12;
    public static int val_m3 = 6;
    public static int val_m4 = 3;
    public static int val_m5;
    public static int val_m7 = 24;
    public static int val_m8 = 32;
    public static int val_n = 2;
    public static int val_n0 = 6;
    public static int val_n1 = 13;
    public static int val_n4 = 4;
    public static int val_n5 = 1;
    public static int val_n6 = 2;
    public static int val_n7 = 25;
    public static int val_n8 = 33;
    public static int val_o = 3;
    public static int val_o0 = 7;
    public static int val_o1 = 14;
    public static int val_o3;
    public static int val_o4 = 5;
    public static int val_o5 = 2;
    public static int val_o6 = 3;
    public static int val_o7 = 26;
    public static int val_o8 = 34;
    public static int val_p = 4;
    public static int val_p0 = 8;
    public static int val_p1 = 15;
    public static int val_p3 = 1;
    public static int val_p4 = 6;
    public static int val_p5 = 3;
    public static int val_p6 = 4;
    public static int val_p8 = 35;
    public static int val_q = 5;
    public static int val_q1 = 16;
    public static int val_q3 = 2;
    public static int val_q4 = 7;
    public static int val_q5 = 4;
    public static int val_q6 = 5;
    /**
     * val_q7 is 0 and val_r7 through val_z7 count 1 to 9, while val_a7 through val_o7 stop at 26,
     * so the lowercase ...7 fields hold two runs.
     */
    public static int val_q7;
    public static int val_q8 = 36;
    public static int val_r = 6;
    public static int val_r1 = 17;
    public static int val_r3 = 3;
    public static int val_r4 = 11;
    public static int val_r6 = 6;
    public static int val_r7 = 1;
    public static int val_r8 = 37;
    public static int val_s = 7;
    public static int val_s0;
    public static int val_s1 = 18;
    public static int val_s3 = 4;
    public static int val_s4 = 12;
    public static int val_s5;
    public static int val_s7 = 2;
    public static int val_s8 = 38;
    public static int val_t = 8;
    public static int val_t0 = 1;
    public static int val_t1 = 19;
    public static int val_t3 = 5;
    public static int val_t5 = 1;
    public static int val_t7 = 3;
    public static int val_t8 = 39;
    public static int val_u0 = 2;
    public static int val_u1 = 20;
    public static int val_u3 = 6;
    public static int val_u4;
    public static int val_u5 = 2;
    public static int val_u7 = 4;
    public static int val_u8 = 40;
    public static int val_v1 = 21;
    public static int val_v3 = 7;
    public static int val_v4 = 1;
    public static int val_v5 = 3;
    public static int val_v6;
    public static int val_v7 = 5;
    public static int val_v8 = 41;
    public static int val_w;
    public static int val_w0;
    public static int val_w1 = 22;
    public static int val_w3 = 8;
    public static int val_w4 = 2;
    public static int val_w5 = 4;
    public static int val_w6 = 1;
    public static int val_w7 = 6;
    public static int val_w8 = 42;
    public static int val_x = 1;
    public static int val_x0 = 1;
    public static int val_x1 = 23;
    public static int val_x2;
    public static int val_x3 = 9;
    public static int val_x4 = 3;
    public static int val_x5 = 5;
    public static int val_x6 = 2;
    public static int val_x7 = 7;
    public static int val_x8 = 43;
    public static int val_y = 2;
    public static int val_y0 = 2;
    public static int val_y1 = 24;
    public static int val_y2 = 1;
    public static int val_y3 = 10;
    public static int val_y4 = 4;
    public static int val_y5 = 6;
    public static int val_y6 = 3;
    public static int val_y7 = 8;
    public static int val_y8 = 44;
    public static int val_z0 = 3;
    public static int val_z1 = 25;
    public static int val_z3 = 11;
    public static int val_z4 = 6;
    public static int val_z5 = 7;
    public static int val_z6 = 4;
    public static int val_z7 = 9;
    public static int val_z8 = 45;
    /**
     * Each array field is a public, non-final reference to one shared array built when the class
     * initializes. A write to an element, such as ids_a[0] = 1, is seen by every reader holding
     * that reference. Assigning a new array to the field only affects readers that look the field
     * up afterwards. ids_a holds 29 values in ascending order, so its valid indices are 0 to 28.
     */
    public static int[] ids_a = {2130968670, 2130968678, 2130968679, 2130968959, 2130968960, 2130968961, 2130968962,
            2130968963, 2130968964, 2130969010, 2130969044, 2130969045, 2130969089, 2130969233, 2130969241, 2130969251,
            2130969252, 2130969264, 2130969284, 2130969311, 2130969456, 2130969635, 2130969710, 2130969742, 2130969743,
            2130969940, 2130969944, 2130970088, 2130970103};
    /**
     * ids_b has length 1, so index 0 is its only valid position. Its value, 16842931, is also the
     * first element of ids_r2, ids_Y2 and ids_J5, each stored in a separate array.
     */
    public static int[] ids_b = {16842931};
    public static int[] ids_c = {16843071};
    /**
     * ids_d is empty: its length is 0, a for-each loop over it runs no times, and reading any
     * index throws ArrayIndexOutOfBoundsException. ids_z below is empty too but is a separate
     * array object, so ids_d == ids_z is false.
     */
    public static int[] ids_d = {};
    /**
     * ids_e repeats five of ids_a's values, all but 2130968874, yet is its own array, so editing
     * an element in one does not change the other. Positions differ too: 2130969233 sits at index
     * 3 here and at index 13 in ids_a.
     */
    public static int[] ids_e = {2130968670, 2130968678, 2130968874, 2130969233, 2130969944, 2130970103};
    public static int[] ids_f = {2130969123, 2130969290};
    /**
     * ids_g is in ascending order, so its single value below 17,000,000 comes first and the seven
     * larger values follow.
     */
    public static int[] ids_g = {16842994, 2130968772, 2130968775, 2130969444, 2130969445, 2130969630, 2130969865,
            2130969883};
    /**
     * ids_h holds exactly the same six values, in the same order, as ids_H6 further down.
     * Arrays.equals on them gives true while == gives false, so an element written in one stays
     * unchanged in the other.
     */
    public static int[] ids_h = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static int[] ids_i = {16842960, 16843161};
    /**
     * 16843161 appears as the second value of ids_i, as the first value of ids_j and as the only
     * value of ids_I6; each is a separate array.
     */
    public static int[] ids_j = {16843161, 16843849, 16843850, 16843851};
    /**
     * ids_k has nine entries in ascending order: three values below 17,000,000 first, then six
     * larger ones.
     */
    public static int[] ids_k = {16842964, 16843919, 16844096, 2130969089, 2130969124, 2130969433, 2130969434,
            2130969435, 2130969928};
    public static int[] ids_u = {2130969919, 2130969920, 2130969924, 2130969925};
    public static int[] ids_v = {2130969428, 2130969429, 2130969430};
    public static int[] ids_z = {};
    public static int[] ids_A = {16843033, 2130969907, 2130970085, 2130970086};
    public static int[] ids_B = {16843074, 2130970078, 2130970079, 2130970080};
    /**
     * ids_C holds only values below 17,000,000, seven in ascending order. Its first value,
     * 16842804, is also the first value of ids_D, ids_a1, ids_R4, ids_Y5, ids_Z5, ids_a9 and
     * ids_f9.
     */
    public static int[] ids_C = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * ids_D has 22 entries. Its last four values, 2130969201, 2130969210, 2130969995 and
     * 2130970050, are also the last four of ids_p7, at indices 18 to 21 here and 12 to 15 there.
     */
    public static int[] ids_D = {16842804, 2130968662, 2130968663, 2130968664, 2130968665, 2130968666, 2130969062,
            2130969063, 2130969064, 2130969065, 2130969067, 2130969068, 2130969069, 2130969070, 2130969093, 2130969162,
            2130969201, 2130969210, 2130969343, 2130969437, 2130969995, 2130970050};
    /**
     * Most of ids_E's values rise in steps of one, but not all: 2130968592 is absent between
     * 2130968591 and 2130968593. An element's position therefore cannot be worked out from its
     * value minus the first large value; it has to be found by searching the array.
     */
    public static int[] ids_E = {16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
            2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968593,
            2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602,
            2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611,
            2130968617, 2130968626, 2130968627, 2130968628, 2130968629, 2130968660, 2130968736, 2130968763, 2130968764,
            2130968765, 2130968766, 2130968767, 2130968778, 2130968779, 2130968819, 2130968830, 2130968887, 2130968888,
            2130968889, 2130968891, 2130968892, 2130968893, 2130968894, 2130968919, 2130968921, 2130968943, 2130968974,
            2130969034, 2130969039, 2130969040, 2130969050, 2130969055, 2130969075, 2130969076, 2130969082, 2130969083,
            2130969085, 2130969251, 2130969278, 2130969440, 2130969441, 2130969442, 2130969443, 2130969446, 2130969447,
            2130969448, 2130969449, 2130969450, 2130969451, 2130969452, 2130969453, 2130969454, 2130969671, 2130969672,
            2130969673, 2130969709, 2130969711, 2130969768, 2130969770, 2130969771, 2130969772, 2130969827, 2130969832,
            2130969834, 2130969835, 2130969895, 2130969896, 2130969957, 2130970018, 2130970020, 2130970021, 2130970022,
            2130970024, 2130970025, 2130970026, 2130970027, 2130970038, 2130970039, 2130970107, 2130970108, 2130970111,
            2130970112, 2130970169, 2130970198, 2130970199, 2130970200, 2130970201, 2130970202, 2130970203, 2130970204,
            2130970205, 2130970206, 2130970207};
    public static int[] ids_F = {2130968658, 2130968671, 2130968683, 2130968684, 2130968686, 2130968687, 2130968688,
            2130968690, 2130968691, 2130968692, 2130968695, 2130968696, 2130968697, 2130968698, 2130968699, 2130968700,
            2130968701, 2130968702, 2130969253, 2130969254, 2130969342, 2130969553, 2130969559, 2130969643, 2130969645,
            2130970166, 2130970167};
    public static int[] ids_h0 = {16843065, 2130969238, 2130969285, 2130969572, 2130969854, 2130969856, 2130970125,
            2130970128, 2130970133};
    /**
     * 2130969089, the third value of ids_q0, also appears in ids_a, ids_k, ids_u2 (as its only
     * entry), ids_v2, ids_z2, ids_n3, ids_r5, ids_J5, ids_Y5 and ids_u6, at different indices in
     * each.
     */
    public static int[] ids_q0 = {2130968624, 2130968680, 2130969089, 2130969142, 2130969143, 2130969144, 2130969145,
            2130969146, 2130969147, 2130969148, 2130969242, 2130969566, 2130969634, 2130969663, 2130969665, 2130969666,
            2130969784};
    public static int[] ids_r0 = {16843072, 2130968949, 2130969305, 2130969840, 2130969848};
    /**
     * ids_v0's first five values, 16843039, 16843040, 16843840, 2130968680 and 2130968721, are
     * also the first five of ids_m6. The two arrays diverge after that.
     */
    public static int[] ids_v0 = {16843039, 16843040, 16843840, 2130968680, 2130968721, 2130968722, 2130968723,
            2130968724, 2130968725, 2130968727, 2130968728, 2130968729, 2130968730, 2130969223, 2130969487, 2130969488,
            2130969489, 2130969663, 2130969665, 2130969666, 2130969670, 2130969840, 2130969848, 2130969853};
    public static int[] ids_T0 = {2130968635};
    public static int[] ids_U0 = {2130969767, 2130969851};
    /**
     * ids_V0's first value, 16843071, is the only value of ids_c. Its later values 2130968965,
     * 2130968966, 2130968968, 2130968969 and 2130968971 skip 2130968967 and 2130968970, which
     * ids_l6 includes.
     */
    public static int[] ids_V0 = {16843071, 16843072, 2130968794, 2130968795, 2130968796, 2130968798, 2130968799,
            2130968800, 2130968965, 2130968966, 2130968968, 2130968969, 2130968971};
    /**
     * The eleven values of ids_X0 are consecutive, 2130968802 to 2130968812, so for i from 0 to
     * 10, ids_X0[i] equals 2130968802 + i; index 4, for example, holds 2130968806. This holds only
     * while the run stays unbroken.
     */
    public static int[] ids_X0 = {2130968802, 2130968803, 2130968804, 2130968805, 2130968806, 2130968807, 2130968808,
            2130968809, 2130968810, 2130968811, 2130968812};
    public static int[] ids_Z0 = {16843016, 2130968816, 2130968817, 2130968818};
    public static int[] ids_a1 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968822,
            2130968823, 2130968827, 2130968828, 2130968831, 2130968832, 2130968833, 2130968835, 2130968836, 2130968837,
            2130968838, 2130968839, 2130968840, 2130968841, 2130968846, 2130968847, 2130968848, 2130968850, 2130968867,
            2130968868, 2130968869, 2130968870, 2130968871, 2130968872, 2130968873, 2130969107, 2130969239, 2130969265,
            2130969270, 2130969793, 2130969840, 2130969848, 2130969861, 2130970040, 2130970056};
    /**
     * ids_P1 and ids_I3 both contain 2130969836 and 2130969886, but ids_P1 also holds 2130969884
     * between them. 2130969886 sits at index 6 in ids_P1 but at index 3 in ids_I3, so the same
     * value does not mean the same position.
     */
    public static int[] ids_P1 = {2130968821, 2130968842, 2130968843, 2130968844, 2130969836, 2130969884, 2130969886};
    public static int[] ids_X1 = {2130969286, 2130969288, 2130969289};
    public static int[] ids_b2 = {2130968863, 2130968866};
    public static int[] ids_e2 = {2130968864, 2130969530, 2130969837};
    public static int[] ids_i2 = {2130968878, 2130968879, 2130968880, 2130968972, 2130969126, 2130969127, 2130969128,
            2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969141, 2130969212, 2130969558, 2130969816,
            2130969818, 2130969929, 2130970088, 2130970090, 2130970092, 2130970099, 2130970102, 2130970106};
    public static int[] ids_j2 = {2130969358, 2130969359};
    public static int[] ids_k2 = {16843173, 16843551, 16844359, 2130968636, 2130969338};
    /**
     * ids_l2 and ids_t4 share 16843015, 2130968768 and 2130968781. ids_t4 ends in 2130970160,
     * which is also the second value of ids_G4 and the only value of ids_L6; ids_G4 begins with
     * 2130968781.
     */
    public static int[] ids_l2 = {16843015, 2130968768, 2130968781, 2130968782};
    /**
     * ids_m2, ids_n2, ids_p2 and ids_W2 hold long, nearly identical runs from 2130969360 upward,
     * but the runs differ by single gaps. ids_p2 has no 2130969378 or 2130969401, and ids_W2 has
     * no 2130969394, while ids_m2 and ids_n2 have all three. Matching indices in these arrays
     * therefore point at different values after each gap.
     */
    public static int[] ids_m2 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001,
            16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555,
            16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968642,
            2130968645, 2130968716, 2130968717, 2130968718, 2130968814, 2130968954, 2130968955, 2130969061, 2130969181,
            2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190,
            2130969191, 2130969192, 2130969193, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969228,
            2130969360, 2130969361, 2130969362, 2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969368,
            2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377,
            2130969378, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386,
            2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969394, 2130969395,
            2130969396, 2130969397, 2130969398, 2130969399, 2130969400, 2130969401, 2130969402, 2130969403, 2130969404,
            2130969405, 2130969407, 2130969408, 2130969412, 2130969413, 2130969414, 2130969415, 2130969416, 2130969417,
            2130969418, 2130969421, 2130969432, 2130969624, 2130969625, 2130969679, 2130969691, 2130969702, 2130969762,
            2130969763, 2130969764, 2130970136, 2130970138, 2130970140, 2130970174};
    /**
     * ids_n2 also differs from ids_m2 near its start: after 16842948 it holds 16842965 through
     * 16842969, which ids_m2 does not, and it lacks ids_m2's 16842960.
     */
    public static int[] ids_n2 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996,
            16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072,
            16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968716, 2130968717, 2130968718,
            2130968814, 2130968855, 2130968856, 2130968857, 2130968858, 2130968859, 2130968951, 2130968954, 2130968955,
            2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189,
            2130969190, 2130969191, 2130969192, 2130969193, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199,
            2130969228, 2130969351, 2130969360, 2130969361, 2130969362, 2130969363, 2130969364, 2130969365, 2130969366,
            2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375,
            2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384,
            2130969385, 2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393,
            2130969394, 2130969395, 2130969396, 2130969397, 2130969398, 2130969399, 2130969400, 2130969401, 2130969402,
            2130969403, 2130969404, 2130969405, 2130969407, 2130969408, 2130969412, 2130969413, 2130969414, 2130969415,
            2130969416, 2130969417, 2130969418, 2130969421, 2130969426, 2130969432};
    public static int[] ids_o2 = {2130968957, 2130969698};
    /**
     * Of ids_m2, ids_n2 and ids_p2, only ids_p2 holds 16843189 and 16843190, right after 16843072.
     */
    public static int[] ids_p2 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001,
            16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553,
            16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770,
            16843840, 2130968642, 2130968645, 2130968716, 2130968717, 2130968718, 2130968814, 2130968950, 2130968954,
            2130968955, 2130969032, 2130969061, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186,
            2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969192, 2130969193, 2130969195, 2130969196,
            2130969197, 2130969198, 2130969199, 2130969228, 2130969360, 2130969361, 2130969362, 2130969363, 2130969364,
            2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373,
            2130969374, 2130969375, 2130969376, 2130969377, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383,
            2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392,
            2130969393, 2130969394, 2130969395, 2130969396, 2130969397, 2130969398, 2130969399, 2130969400, 2130969402,
            2130969403, 2130969404, 2130969405, 2130969407, 2130969408, 2130969412, 2130969413, 2130969414, 2130969415,
            2130969416, 2130969417, 2130969418, 2130969421, 2130969432, 2130969624, 2130969625, 2130969679, 2130969691,
            2130969702, 2130969764, 2130970138, 2130970140};
    public static int[] ids_q2 = {2130969337, 2130969927};
    public static int[] ids_r2 = {16842931, 2130969355, 2130969356, 2130969357, 2130969406, 2130969419, 2130969420};
    public static int[] ids_s2 = {2130968657, 2130969003, 2130969004, 2130969005, 2130969006, 2130969007, 2130969009,
            2130969011, 2130969012, 2130969013, 2130969568};
    public static int[] ids_t2 = {2130968654, 2130968655, 2130968713, 2130968886, 2130969066, 2130969222, 2130969894,
            2130970062};
    public static int[] ids_u2 = {2130969089};
    public static int[] ids_v2 = {2130968877, 2130969089, 2130969134, 2130969135, 2130969239, 2130969861, 2130969875};
    public static int[] ids_w2 = {2130968719, 2130968720};
    public static int[] ids_z2 = {16842766, 2130968680, 2130968681, 2130968735, 2130969089, 2130969107, 2130969149,
            2130969150, 2130969239, 2130969255, 2130969556, 2130969736, 2130969793, 2130969840, 2130969848, 2130969861,
            2130970158};
    /**
     * ids_A2 holds just 2130968719, which is also the first of ids_w2's two values.
     */
    public static int[] ids_A2 = {2130968719};
    public static int[] ids_C2 = {2130969322, 2130969438};
    /**
     * ids_F2 is seven consecutive values, 2130969202 through 2130969208, so ids_F2[i] is
     * 2130969202 + i for i from 0 to 6.
     */
    public static int[] ids_F2 = {2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208};
    public static int[] ids_G2 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969200, 2130969209, 2130969210,
            2130969211, 2130970145};
    public static int[] ids_H2 = {16843017, 16843264, 2130969215};
    /**
     * ids_M2 is ids_L2 without its middle value 16842960: both start with 16842755 and end with
     * 16842961. Index 1 therefore holds 16842960 in ids_L2 but 16842961 in ids_M2.
     */
    public static int[] ids_L2 = {16842755, 16842960, 16842961};
    public static int[] ids_M2 = {16842755, 16842961};
    public static int[] ids_N2 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
            16844048, 16844049, 16844050, 16844051};
    /**
     * ids_O2's first value, 16843173, is also the first value of ids_k2 and the third value of
     * ids_l5.
     */
    public static int[] ids_O2 = {16843173, 16844052};
    public static int[] ids_P2 = {2130968638, 2130968732, 2130968754, 2130968973, 2130968996, 2130969279, 2130969280,
            2130969281, 2130969282, 2130969660, 2130969795, 2130969801, 2130969812, 2130970176};
    public static int[] ids_Q2 = {2130969487, 2130969488, 2130969489, 2130969663, 2130969665, 2130969666, 2130969668,
            2130969670};
    /**
     * ids_R2, ids_S2 and ids_U2 begin alike, but ids_R2 keeps 16843552 and 16843553, which the
     * other two skip. ids_R2 has 19 entries, while the other two have 21.
     */
    public static int[] ids_R2 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558,
            16843559, 16843560, 16843770, 16843840, 2130969001, 2130969219, 2130969624, 2130969626, 2130970136,
            2130970138, 2130970140};
    /**
     * ids_S2 and ids_U2 match in their first 16 values and differ only in their last five. ids_S2
     * ends with 2130970178 to 2130970182 and ids_U2 with 2130970177 to 2130970181, so each index
     * from 16 to 20 holds a value one higher in ids_S2 than in ids_U2.
     */
    public static int[] ids_S2 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130969001, 2130969219, 2130969624, 2130969626, 2130970138, 2130970140, 2130970178,
            2130970179, 2130970180, 2130970181, 2130970182};
    public static int[] ids_T2 = {2130969001, 2130969061, 2130969219, 2130969335, 2130969626, 2130969679, 2130969685,
            2130969686, 2130969687, 2130969688, 2130969887, 2130970138};
    public static int[] ids_U2 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130969001, 2130969219, 2130969624, 2130969626, 2130970138, 2130970140, 2130970177,
            2130970178, 2130970179, 2130970180, 2130970181};
    public static int[] ids_V2 = {2130969219, 2130969626, 2130969627, 2130969628, 2130969646, 2130969648, 2130969649,
            2130970142, 2130970143, 2130970144, 2130970171, 2130970172, 2130970173};
    public static int[] ids_W2 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701,
            16843702, 2130968716, 2130968717, 2130968718, 2130968814, 2130968954, 2130968955, 2130969228, 2130969360,
            2130969361, 2130969362, 2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369,
            2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378,
            2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969387,
            2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969395, 2130969396, 2130969397,
            2130969398, 2130969399, 2130969400, 2130969401, 2130969402, 2130969403, 2130969404, 2130969405, 2130969407,
            2130969408, 2130969412, 2130969413, 2130969414, 2130969415, 2130969416, 2130969417, 2130969418, 2130969421,
            2130969432, 2130969554, 2130969561, 2130969571, 2130969575};
    public static int[] ids_X2 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130969045, 2130969053, 2130969564,
            2130969860};
    public static int[] ids_Y2 = {16842931, 16842996, 16842997, 16843137};
    public static int[] ids_Z2 = {2130969283, 2130969287};
    public static int[] ids_c3 = {16843436, 16843437};
    /**
     * ids_d3 is consecutive from 2130968673 to 2130968676, then jumps to 2130968680, so the step
     * of one holds only for indices 0 to 3.
     */
    public static int[] ids_d3 = {2130968673, 2130968674, 2130968675, 2130968676, 2130968680};
    /**
     * ids_e3 is six consecutive values, 2130969502 to 2130969507. ids_f5, ids_k5 and ids_t6 are
     * runs of the same kind: 2130969578 to 2130969583, 2130969992 to 2130969994, and 2130969889 to
     * 2130969891.
     */
    public static int[] ids_e3 = {2130969502, 2130969503, 2130969504, 2130969505, 2130969506, 2130969507};
    public static int[] ids_f3 = {16843296, 16843916, 2130969074, 2130969879, 2130969880, 2130969881, 2130969882};
    public static int[] ids_n3 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968680, 2130968681,
            2130968984, 2130969089, 2130969264, 2130969266, 2130969267, 2130969268, 2130969271, 2130969272, 2130969793,
            2130969840, 2130969848, 2130969930, 2130969931, 2130970104};
    public static int[] ids_I3 = {16842766, 2130968820, 2130969836, 2130969886};
    public static int[] ids_N3 = {16843277, 2130968680, 2130969017, 2130969018, 2130969019, 2130969020, 2130969641,
            2130969769, 2130970209, 2130970210, 2130970211};
    /**
     * ids_X3 opens with 16843191 to 16843194, the same four values that fill indices 1 to 4 of
     * ids_n3. After that the two arrays continue differently.
     */
    public static int[] ids_X3 = {16843191, 16843192, 16843193, 16843194, 2130969303, 2130969315, 2130969316,
            2130969323, 2130969324, 2130969329};
    public static int[] ids_i4 = {16843237, 2130968797, 2130968822, 2130968824, 2130968825, 2130968826, 2130968827,
            2130969793, 2130969840, 2130969848, 2130969921, 2130969930, 2130969931};
    public static int[] ids_t4 = {16843015, 2130968768, 2130968771, 2130968773, 2130968774, 2130968781, 2130968813,
            2130968829, 2130969112, 2130969119, 2130970160};
    public static int[] ids_E4 = {2130969922, 2130969923};
    public static int[] ids_F4 = {2130969046, 2130969051, 2130969052, 2130969054, 2130969344};
    public static int[] ids_G4 = {2130968781, 2130970160};
    /**
     * ids_J4 holds only 2130969840 and 2130969848. This pair also appears, adjacent and in this
     * order, in ids_v0, ids_a1, ids_n3, ids_I5 and ids_F7, among others.
     */
    public static int[] ids_J4 = {2130969840, 2130969848};
    public static int[] ids_M4 = {2130970065, 2130970066, 2130970067, 2130970068, 2130970129, 2130970130, 2130970131};
    /**
     * ids_N4 and ids_R4 differ only in their first value, 16843958 against 16842804. Indices 1 and
     * 2 hold 16844159 and 2130969437 in both.
     */
    public static int[] ids_N4 = {16843958, 16844159, 2130969437};
    public static int[] ids_R4 = {16842804, 16844159, 2130969437};
    public static int[] ids_V4 = {2130968680, 2130968865, 2130969336};
    public static int[] ids_W4 = {2130969457, 2130969459, 2130969634, 2130969941, 2130970089};
    /**
     * Every value of ids_c5 except its last, 16843232, also appears in ids_d5, which has 16843233
     * after 16843231 instead. ids_c5 is not a prefix of ids_d5, since ids_d5 starts with 16842754.
     */
    public static int[] ids_c5 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static int[] ids_d5 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233,
            16843234, 16843235, 16843236, 16843237, 16843375, 2130968592, 2130968612, 2130968614, 2130968637,
            2130968958, 2130969271, 2130969272, 2130969644, 2130969855, 2130970114};
    public static int[] ids_e5 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969734,
            2130969934};
    public static int[] ids_f5 = {2130969578, 2130969579, 2130969580, 2130969581, 2130969582, 2130969583};
    public static int[] ids_g5 = {2130968642, 2130968645, 2130969061, 2130969623, 2130969625, 2130969679, 2130969762,
            2130969763, 2130969764, 2130970138};
    public static int[] ids_h5 = {2130969647, 2130969650};
    public static int[] ids_i5 = {2130968651, 2130968998, 2130969351, 2130969584, 2130969624, 2130969862};
    public static int[] ids_j5 = {2130969021, 2130969352};
    public static int[] ids_k5 = {2130969992, 2130969993, 2130969994};
    public static int[] ids_l5 = {16843093, 16843097, 16843173, 2130969486, 2130969840};
    public static int[] ids_r5 = {2130968615, 2130968680, 2130969089, 2130969301, 2130969302, 2130969307, 2130969308,
            2130969312, 2130969313, 2130969314, 2130969326, 2130969327, 2130969328, 2130969329, 2130969341,
            2130969565};
    public static int[] ids_I5 = {2130969232, 2130969310, 2130969567, 2130969663, 2130969668, 2130969670, 2130969840,
            2130969848};
    public static int[] ids_J5 = {16842931, 16842964, 16842973, 16843039, 2130968738, 2130969051, 2130969052,
            2130969072, 2130969089, 2130969232, 2130969302, 2130969304, 2130969306, 2130969307, 2130969308, 2130969309,
            2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969325,
            2130969327, 2130969329, 2130969330, 2130969565, 2130969840, 2130969848, 2130969935, 2130969936, 2130969937,
            2130969938, 2130970115};
    public static int[] ids_K5 = {2130968862, 2130969990};
    public static int[] ids_L5 = {2130968659, 2130969057, 2130969058, 2130969059, 2130969436, 2130969550, 2130969560,
            2130969629, 2130969639, 2130969652, 2130969794, 2130969902, 2130969903, 2130969904, 2130969905, 2130969906,
            2130970116, 2130970117, 2130970118};
    public static int[] ids_M5 = {16843126, 16843465, 2130969659};
    public static int[] ids_N5 = {2130969918};
    public static int[] ids_O5 = {16842972, 16843551, 2130969394, 2130969624, 2130970174};
    /**
     * ids_P5's single value, 2130969530, is also the middle value of ids_e2.
     */
    public static int[] ids_P5 = {2130969530};
    public static int[] ids_R5 = {2130969573, 2130970165};
    public static int[] ids_S5 = {2130969662, 2130969669};
    public static int[] ids_T5 = {16842948, 16842987, 16842993, 2130969154, 2130969155, 2130969156, 2130969157,
            2130969158, 2130969353, 2130969790, 2130969893, 2130969908};
    public static int[] ids_V5 = {2130969292};
    public static int[] ids_W5 = {2130968726};
    public static int[] ids_Y5 = {16842804, 16843087, 16843088, 2130968680, 2130969022, 2130969025, 2130969089,
            2130969213, 2130969240, 2130969634, 2130969930, 2130969931, 2130970087};
    public static int[] ids_Z5 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968643,
            2130968644, 2130968661, 2130968669, 2130968680, 2130968867, 2130968948, 2130969024, 2130969224, 2130969232,
            2130969240, 2130969273, 2130969350, 2130969765, 2130969766, 2130969824, 2130969825, 2130969826, 2130969939,
            2130969948, 2130970159, 2130970175};
    /**
     * ids_a6 holds ten values from 2130968979 to 2130968989, with 2130968984 missing. Index i
     * holds 2130968979 + i for i up to 4, and 2130968980 + i from index 5 on; index 5, for
     * example, holds 2130968985.
     */
    public static int[] ids_a6 = {2130968979, 2130968980, 2130968981, 2130968982, 2130968983, 2130968985, 2130968986,
            2130968987, 2130968988, 2130968989};
    /**
     * ids_l6 begins with seven consecutive values, 2130968965 to 2130968971, the full run from
     * which ids_V0 holds five.
     */
    public static int[] ids_l6 = {2130968965, 2130968966, 2130968967, 2130968968, 2130968969, 2130968970, 2130968971,
            2130969840, 2130969848, 2130969930, 2130969931};
    public static int[] ids_m6 = {16843039, 16843040, 16843840, 2130968680, 2130968721, 2130968978, 2130969840,
            2130969848};
    public static int[] ids_s6 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969229, 2130969230, 2130969339,
            2130969340, 2130969574, 2130970063, 2130970064, 2130970069, 2130970070, 2130970071, 2130970075, 2130970076,
            2130970077, 2130970081, 2130970082, 2130970083, 2130970125, 2130970126, 2130970127, 2130970132};
    public static int[] ids_t6 = {2130969889, 2130969890, 2130969891};
    public static int[] ids_u6 = {16843039, 2130968613, 2130968647, 2130968677, 2130968680, 2130968681, 2130969089,
            2130969551, 2130969840, 2130969848};
    public static int[] ids_F6 = {16842930, 16843126, 16843131, 16843362, 2130969710};
    public static int[] ids_G6 = {16842960, 2130968956};
    public static int[] ids_H6 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static int[] ids_I6 = {16843161};
    public static int[] ids_J6 = {2130969026};
    public static int[] ids_K6 = {16843044, 16843045, 16843074, 2130969864, 2130969901, 2130969953, 2130969954,
            2130969958, 2130970072, 2130970073, 2130970074, 2130970124, 2130970134, 2130970135};
    public static int[] ids_L6 = {2130970160};
    public static int[] ids_M6 = {16842754, 16842994, 16843087};
    /**
     * ids_N6 has 27 entries spanning 2130969961 to 2130969989: 29 numbers minus the two it skips,
     * 2130969983 and 2130969986. So ids_N6[i] is 2130969961 + i up to index 21, 2130969962 + i at
     * indices 22 and 23, and 2130969963 + i from index 24 on; index 26 holds 2130969989.
     */
    public static int[] ids_N6 = {2130969961, 2130969962, 2130969963, 2130969964, 2130969965, 2130969966, 2130969967,
            2130969968, 2130969969, 2130969970, 2130969971, 2130969972, 2130969973, 2130969974, 2130969975, 2130969976,
            2130969977, 2130969978, 2130969979, 2130969980, 2130969981, 2130969982, 2130969984, 2130969985, 2130969987,
            2130969988, 2130969989};
    public static int[] ids_p7 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106,
            16843107, 16843108, 16843692, 16844165, 2130969201, 2130969210, 2130969995, 2130970050};
    public static int[] ids_D7 = {2130970045};
    /**
     * ids_F7 holds several runs of consecutive values, such as 2130968743 to 2130968753, broken by
     * jumps, so no element's value can be inferred from its neighbour's.
     */
    public static int[] ids_F7 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968743,
            2130968744, 2130968745, 2130968746, 2130968747, 2130968748, 2130968749, 2130968750, 2130968751, 2130968752,
            2130968753, 2130968990, 2130968991, 2130968992, 2130968993, 2130968994, 2130968995, 2130968999, 2130969000,
            2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969113,
            2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969120, 2130969121, 2130969125, 2130969234,
            2130969235, 2130969236, 2130969237, 2130969247, 2130969248, 2130969249, 2130969250, 2130969674, 2130969675,
            2130969676, 2130969677, 2130969678, 2130969695, 2130969696, 2130969697, 2130969727, 2130969728, 2130969729,
            2130969840, 2130969848, 2130969911, 2130969912, 2130969913, 2130969914, 2130969915, 2130969916, 2130969917,
            2130969945, 2130969946, 2130969947};
    public static int[] ids_a9 = {16842804, 2130969105, 2130969106};
    /**
     * ids_e9 contains 2130968959 through 2130968964, the same six consecutive values that ids_a
     * holds at indices 3 to 8. Here they sit at indices 5 to 10.
     */
    public static int[] ids_e9 = {16842927, 16843072, 2130968770, 2130968875, 2130968876, 2130968959, 2130968960,
            2130968961, 2130968962, 2130968963, 2130968964, 2130969456, 2130969458, 2130969552, 2130969565, 2130969632,
            2130969633, 2130969710, 2130969940, 2130969942, 2130969943, 2130970088, 2130970093, 2130970094, 2130970095,
            2130970096, 2130970097, 2130970098, 2130970100, 2130970101};
    /**
     * ids_f9 has seven values below 17,000,000 and one larger, 2130968680, which comes last as the
     * largest.
     */
    public static int[] ids_f9 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968680};
    /**
     * ids_g9 is eleven values below 17,000,000 followed by 2130970136. Its first nine, 16843552 to
     * 16843560, are consecutive.
     */
    public static int[] ids_g9 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130970136};
    public static int[] ids_h9 = {16842960, 2130968667, 2130968952, 2130968953, 2130969078, 2130969352, 2130969621,
            2130969679, 2130969909, 2130970137, 2130970139};
    public static int[] ids_i9 = {2130968956, 2130969778, 2130969779, 2130969780, 2130969781};
    public static int[] ids_j9 = {16842752, 16842970, 2130969664, 2130969667, 2130970061};
    public static int[] ids_k9 = {16842964, 2130968680, 2130968681};
    /**
     * ids_l9 has a single value, 16842948, which is also the first value of ids_m2, ids_n2,
     * ids_p2, ids_W2 and ids_T5.
     */
    public static int[] ids_l9 = {16842948};
    /**
     * ids_m9 holds three values in ascending order. Like every array field here, it is created
     * once during class initialization and shared by all readers.
     */
    public static int[] ids_m9 = {16842960, 16842994, 16842995};
}
