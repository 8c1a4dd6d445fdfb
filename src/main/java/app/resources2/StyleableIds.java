/*
 * Holds public static int fields and int arrays and no methods, and nothing inside the class reads
 * any of them. No field is final: any class can reassign an int or an array reference, or
 * overwrite an array element, and every reader sees the change. Being non-constant, the ints also
 * cannot be switch case labels. Every non-empty array holds distinct values in strictly ascending
 * order, so inserting a value shifts the position of each value after it.
 */
package app.resources2;

/** Styleable attribute arrays and the indices into them. */
public final class StyleableIds {
    /**
     * styleableA and styleableA3 are both 2, and styleableA0 is 1, like styleableH. Values repeat
     * across names, so a number alone cannot identify the field it came from.
     */
    public static int styleableA  =  2;
    public static int styleableA0  =  1;
    /**
     * The ...1 fields from styleableA1 to styleableS1 count up by one, 4 through 22. The run
     * breaks at styleableU1, which is 1.
     */
    public static int styleableA1  =  4;
    public static int styleableA2  =  13;
    public static int styleableA3  =  2;
    public static int styleableB  =  3;
    /**
     * styleableB0 is 86; after it, the ...0 fields of C through M climb by one from 116 to 126.
     */
    public static int styleableB0  =  86;
    public static int styleableB1  =  5;
    public static int styleableC  =  4;
    public static int styleableC0  =  116;
    public static int styleableC1  =  6;
    /**
     * With no initializer, this field reads Java's default int 0 from class initialization until
     * some code assigns it.
     */
    public static int styleableC2;
    public static int styleableD  =  5;
    public static int styleableD0  =  117;
    public static int styleableD1  =  7;
    public static int styleableD2  =  1;
    public static int styleableE0  =  118;
    public static int styleableE1  =  8;
    public static int styleableE2  =  2;
    public static int styleableF0  =  119;
    public static int styleableF1  =  9;
    public static int styleableF2  =  3;
    /**
     * Also left at 0, like styleableC2.
     */
    public static int styleableG;
    public static int styleableG0  =  120;
    public static int styleableG1  =  10;
    /**
     * styleableG1 and styleableG2 are both 10. From here through L, each ...1 and ...2 pair
     * matches: H 11, I 12, J 13, K 14, L 15.
     */
    public static int styleableG2  =  10;
    public static int styleableH  =  1;
    public static int styleableH0  =  121;
    public static int styleableH1  =  11;
    public static int styleableH2  =  11;
    public static int styleableI  =  2;
    public static int styleableI0  =  122;
    public static int styleableI1  =  12;
    public static int styleableI2  =  12;
    public static int styleableJ  =  3;
    public static int styleableJ0  =  123;
    public static int styleableJ1  =  13;
    public static int styleableJ2  =  13;
    public static int styleableK  =  4;
    public static int styleableK0  =  124;
    public static int styleableK1  =  14;
    public static int styleableK2  =  14;
    public static int styleableL  =  5;
    public static int styleableL0  =  125;
    public static int styleableL1  =  15;
    public static int styleableL2  =  15;
    public static int styleableM  =  6;
    public static int styleableM0  =  126;
    public static int styleableM1  =  16;
    public static int styleableN  =  7;
    public static int styleableN1  =  17;
    /**
     * styleableN2 and styleableO0 are both uninitialized and read 0, as do styleableQ0, styleableU
     * and styleableV0 below.
     */
    public static int styleableN2;
    public static int styleableO0;
    public static int styleableO1  =  18;
    /**
     * The ...2 fields restart here and count up by one, so O2 through Z2 give 2 through 13.
     */
    public static int styleableO2  =  2;
    public static int styleableP1  =  19;
    public static int styleableP2  =  3;
    public static int styleableQ  =  1;
    public static int styleableQ0;
    public static int styleableQ1  =  20;
    public static int styleableQ2  =  4;
    public static int styleableR  =  2;
    /**
     * styleableR0, styleableS0 and styleableT0 are 1, 2 and 3, and the same 1, 2, 3 repeats for
     * W0, X0 and Y0.
     */
    public static int styleableR0  =  1;
    public static int styleableR1  =  21;
    public static int styleableR2  =  5;
    public static int styleableS  =  3;
    public static int styleableS0  =  2;
    public static int styleableS1  =  22;
    public static int styleableS2  =  6;
    public static int styleableT0  =  3;
    public static int styleableT2  =  7;
    public static int styleableU;
    public static int styleableU1  =  1;
    public static int styleableU2  =  8;
    public static int styleableV  =  1;
    public static int styleableV0;
    public static int styleableV1  =  5;
    public static int styleableV2  =  9;
    public static int styleableW  =  2;
    public static int styleableW0  =  1;
    public static int styleableW1  =  7;
    public static int styleableW2  =  10;
    public static int styleableX  =  3;
    public static int styleableX0  =  2;
    public static int styleableX1  =  8;
    public static int styleableX2  =  11;
    public static int styleableY0  =  3;
    public static int styleableY2  =  12;
    /**
     * styleableZ and styleableZ1 read 0 by default, while styleableZ2 is 13.
     */
    public static int styleableZ;
    public static int styleableZ1;
    public static int styleableZ2  =  13;
    public static int styleableLowerA0  =  1;
    public static int styleableLowerA2  =  2;
    /**
     * The ...3 fields from styleableLowerA3 to styleableLowerP3 count up by one, 14 through 29.
     */
    public static int styleableLowerA3  =  14;
    /**
     * styleableLowerB and styleableLowerB1 default to 0, while styleableLowerB0 between them is 2.
     */
    public static int styleableLowerB;
    public static int styleableLowerB0  =  2;
    public static int styleableLowerB1;
    public static int styleableLowerB3  =  15;
    /**
     * The lowercase ...1 fields from styleableLowerC1 to styleableLowerJ1 count 1 through 8.
     */
    public static int styleableLowerC  =  1;
    public static int styleableLowerC0  =  3;
    public static int styleableLowerC1  =  1;
    public static int styleableLowerC3  =  16;
    public static int styleableLowerD  =  2;
    public static int styleableLowerD0  =  4;
    public static int styleableLowerD1  =  2;
    /**
     * styleableLowerD2, styleableLowerH2, styleableLowerM1, styleableLowerN2, styleableLowerP1 and
     * styleableLowerR3 are declared bare and read 0.
     */
    public static int styleableLowerD2;
    public static int styleableLowerD3  =  17;
    public static int styleableLowerE  =  3;
    public static int styleableLowerE0  =  5;
    public static int styleableLowerE1  =  3;
    public static int styleableLowerE2  =  1;
    public static int styleableLowerE3  =  18;
    /**
     * From styleableLowerC onward, the plain lowercase fields rise in declaration order but skip
     * values. For example, E is 3, F is 7 and G is 9.
     */
    public static int styleableLowerF  =  7;
    public static int styleableLowerF0  =  6;
    public static int styleableLowerF1  =  4;
    public static int styleableLowerF3  =  19;
    public static int styleableLowerG  =  9;
    public static int styleableLowerG1  =  5;
    public static int styleableLowerG3  =  20;
    public static int styleableLowerH  =  10;
    /**
     * The lowercase ...0 sequence restarts at styleableLowerH0 = 1 and climbs by one to
     * styleableLowerV0 = 15, then jumps to 18 and 19 for W0 and X0.
     */
    public static int styleableLowerH0  =  1;
    public static int styleableLowerH1  =  6;
    public static int styleableLowerH2;
    public static int styleableLowerH3  =  21;
    public static int styleableLowerI  =  12;
    public static int styleableLowerI0  =  2;
    public static int styleableLowerI1  =  7;
    public static int styleableLowerI2  =  1;
    public static int styleableLowerI3  =  22;
    public static int styleableLowerJ  =  13;
    public static int styleableLowerJ0  =  3;
    public static int styleableLowerJ1  =  8;
    public static int styleableLowerJ2  =  2;
    public static int styleableLowerJ3  =  23;
    public static int styleableLowerK  =  14;
    public static int styleableLowerK0  =  4;
    public static int styleableLowerK2  =  3;
    public static int styleableLowerK3  =  24;
    public static int styleableLowerL  =  15;
    public static int styleableLowerL0  =  5;
    public static int styleableLowerL2  =  4;
    public static int styleableLowerL3  =  25;
    public static int styleableLowerM  =  17;
    public static int styleableLowerM0  =  6;
    public static int styleableLowerM1;
    public static int styleableLowerM3  =  26;
    public static int styleableLowerN  =  20;
    public static int styleableLowerN0  =  7;
    public static int styleableLowerN1  =  1;
    public static int styleableLowerN2;
    public static int styleableLowerN3  =  27;
    public static int styleableLowerO  =  22;
    public static int styleableLowerO0  =  8;
    public static int styleableLowerO2  =  1;
    public static int styleableLowerO3  =  28;
    public static int styleableLowerP  =  25;
    public static int styleableLowerP0  =  9;
    public static int styleableLowerP1;
    public static int styleableLowerP2  =  2;
    public static int styleableLowerP3  =  29;
    public static int styleableLowerQ  =  26;
    public static int styleableLowerQ0  =  10;
    public static int styleableLowerQ1  =  1;
    public static int styleableLowerQ2  =  3;
    public static int styleableLowerR  =  27;
    public static int styleableLowerR0  =  11;
    public static int styleableLowerR1  =  2;
    public static int styleableLowerR2  =  4;
    public static int styleableLowerR3;
    public static int styleableLowerS  =  28;
    public static int styleableLowerS0  =  12;
    public static int styleableLowerS1  =  3;
    public static int styleableLowerS2  =  5;
    /**
     * styleableLowerS3 is 4, although the ...3 run above ended at 29. The later ...3 values are
     * small: V3 is 1, W3 is 2 and Z3 is 1.
     */
    public static int styleableLowerS3  =  4;
    public static int styleableLowerT0  =  13;
    public static int styleableLowerT1  =  4;
    public static int styleableLowerT2  =  6;
    /**
     * styleableLowerU and styleableLowerU3 are uninitialized and read 0, as do styleableLowerW and
     * styleableLowerW1.
     */
    public static int styleableLowerU;
    public static int styleableLowerU0  =  14;
    public static int styleableLowerU1  =  5;
    public static int styleableLowerU2  =  7;
    public static int styleableLowerU3;
    public static int styleableLowerV0  =  15;
    public static int styleableLowerV2  =  8;
    public static int styleableLowerV3  =  1;
    public static int styleableLowerW;
    public static int styleableLowerW0  =  18;
    public static int styleableLowerW1;
    public static int styleableLowerW2  =  9;
    public static int styleableLowerW3  =  2;
    public static int styleableLowerX0  =  19;
    public static int styleableLowerX1  =  1;
    public static int styleableLowerX2  =  10;
    public static int styleableLowerY1  =  2;
    public static int styleableLowerY2  =  11;
    /**
     * styleableLowerY3, styleableLowerZ and styleableLowerZ0 form a run of three bare fields, all
     * reading 0.
     */
    public static int styleableLowerY3;
    public static int styleableLowerZ;
    public static int styleableLowerZ0;
    public static int styleableLowerZ1  =  3;
    public static int styleableLowerZ2  =  12;
    public static int styleableLowerZ3  =  1;
    /**
     * This array has 29 entries at positions 0 to 28, and reading index 29 or more throws
     * ArrayIndexOutOfBoundsException. Reassigning the field swaps the whole array for every later
     * reader, while writing an element changes this one shared array in place.
     */
    public static int[] styleableArrayLowerA = {2130968670, 2130968678, 2130968679, 2130968959, 2130968960,
            2130968961, 2130968962, 2130968963, 2130968964, 2130969010, 2130969044, 2130969045, 2130969089,
            2130969233, 2130969241, 2130969251, 2130969252, 2130969264, 2130969284, 2130969311, 2130969456,
            2130969635, 2130969710, 2130969742, 2130969743, 2130969940, 2130969944, 2130970088, 2130970103};
    /**
     * Each of these two arrays has one entry, at position 0. The value 16842931 here is also the
     * first entry of styleableArrayLowerK1.
     */
    public static int[] styleableArrayLowerT = {16842931};
    public static int[] styleableArrayLowerV = {16843071};
    /**
     * This array is empty: its length is 0, a for-each loop over it does nothing, and any index
     * throws ArrayIndexOutOfBoundsException. styleableArrayO is empty too, but each new int[0] is
     * its own object, so the two fields are not ==.
     */
    public static int[] styleableArrayLowerX = new int[0];
    /**
     * Six entries; all but 2130968874 also appear in styleableArrayLowerA, though at different
     * positions. For example, 2130970103 is last in both, but at index 5 here and index 28 there.
     */
    public static int[] styleableArrayLowerY = {2130968670, 2130968678, 2130968874, 2130969233, 2130969944,
            2130970103};
    public static int[] styleableArrayE = {2130969123, 2130969290};
    public static int[] styleableArrayF = {16842994, 2130968772, 2130968775, 2130969444, 2130969445, 2130969630,
            2130969865, 2130969883};
    public static int[] styleableArrayO = new int[0];
    public static int[] styleableArrayP = {16843033, 2130969907, 2130970085, 2130970086};
    public static int[] styleableArrayT = {16843074, 2130970078, 2130970079, 2130970080};
    public static int[] styleableArrayY = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * 22 entries. Its last four equal the last four of styleableArrayB2, and its first, 16842804,
     * also opens styleableArrayY and styleableArrayLowerF2.
     */
    public static int[] styleableArrayLowerG0 = {16842804, 2130968662, 2130968663, 2130968664, 2130968665,
            2130968666, 2130969062, 2130969063, 2130969064, 2130969065, 2130969067, 2130969068, 2130969069,
            2130969070, 2130969093, 2130969162, 2130969201, 2130969210, 2130969343, 2130969437, 2130969995,
            2130970050};
    /**
     * 127 entries at positions 0 to 126, including every value in AttrIds. For example,
     * AttrIds.attrRefLowerA, 2130968581, sits at index 4, after two eight-digit values and then
     * 2130968579 and 2130968580.
     */
    public static int[] styleableArrayLowerY0 = {16842839, 16842926, 2130968579, 2130968580, 2130968581,
            2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589,
            2130968590, 2130968591, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598,
            2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606,
            2130968607, 2130968608, 2130968609, 2130968610, 2130968611, 2130968617, 2130968626, 2130968627,
            2130968628, 2130968629, 2130968660, 2130968736, 2130968763, 2130968764, 2130968765, 2130968766,
            2130968767, 2130968778, 2130968779, 2130968819, 2130968830, 2130968887, 2130968888, 2130968889,
            2130968891, 2130968892, 2130968893, 2130968894, 2130968919, 2130968921, 2130968943, 2130968974,
            2130969034, 2130969039, 2130969040, 2130969050, 2130969055, 2130969075, 2130969076, 2130969082,
            2130969083, 2130969085, 2130969251, 2130969278, 2130969440, 2130969441, 2130969442, 2130969443,
            2130969446, 2130969447, 2130969448, 2130969449, 2130969450, 2130969451, 2130969452, 2130969453,
            2130969454, 2130969671, 2130969672, 2130969673, 2130969709, 2130969711, 2130969768, 2130969770,
            2130969771, 2130969772, 2130969827, 2130969832, 2130969834, 2130969835, 2130969895, 2130969896,
            2130969957, 2130970018, 2130970020, 2130970021, 2130970022, 2130970024, 2130970025, 2130970026,
            2130970027, 2130970038, 2130970039, 2130970107, 2130970108, 2130970111, 2130970112, 2130970169,
            2130970198, 2130970199, 2130970200, 2130970201, 2130970202, 2130970203, 2130970204, 2130970205,
            2130970206, 2130970207};
    public static int[] styleableArrayN0 = {2130968635};
    /**
     * styleableArrayP0 and styleableArrayU0 each pair one eight-digit value with three ten-digit
     * ones, four entries in all.
     */
    public static int[] styleableArrayP0 = {16843016, 2130968816, 2130968817, 2130968818};
    public static int[] styleableArrayU0 = {16843015, 2130968768, 2130968781, 2130968782};
    public static int[] styleableArrayZ0 = {2130968654, 2130968655, 2130968713, 2130968886, 2130969066, 2130969222,
            2130969894, 2130970062};
    public static int[] styleableArrayLowerA1 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130969045,
            2130969053, 2130969564, 2130969860};
    public static int[] styleableArrayLowerK1 = {16842931, 16842996, 16842997, 16843137};
    public static int[] styleableArrayLowerL1 = {16843436, 16843437};
    public static int[] styleableArrayLowerO1 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * 23 entries. It contains the first five values of styleableArrayLowerO1 but not that array's
     * last, 16843232, since it jumps from 16843231 to 16843233.
     */
    public static int[] styleableArrayLowerV1 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230,
            16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968592, 2130968612,
            2130968614, 2130968637, 2130968958, 2130969271, 2130969272, 2130969644, 2130969855, 2130970114};
    public static int[] styleableArrayT1 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057,
            2130969734, 2130969934};
    public static int[] styleableArrayY1 = {16843126, 16843465, 2130969659};
    public static int[] styleableArrayLowerB2 = {2130969918};
    public static int[] styleableArrayLowerC2 = {2130969662, 2130969669};
    /**
     * 29 entries, the same length as styleableArrayLowerA, but the two arrays share no value.
     */
    public static int[] styleableArrayLowerF2 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296,
            16843364, 2130968643, 2130968644, 2130968661, 2130968669, 2130968680, 2130968867, 2130968948,
            2130969024, 2130969224, 2130969232, 2130969240, 2130969273, 2130969350, 2130969765, 2130969766,
            2130969824, 2130969825, 2130969826, 2130969939, 2130969948, 2130970159, 2130970175};
    public static int[] styleableArrayLowerG2 = {16842930, 16843126, 16843131, 16843362, 2130969710};
    public static int[] styleableArrayLowerM2 = {16843044, 16843045, 16843074, 2130969864, 2130969901, 2130969953,
            2130969954, 2130969958, 2130970072, 2130970073, 2130970074, 2130970124, 2130970134, 2130970135};
    /**
     * 16 entries: twelve eight-digit values, then four ten-digit ones.
     */
    public static int[] styleableArrayB2 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105,
            16843106, 16843107, 16843108, 16843692, 16844165, 2130969201, 2130969210, 2130969995, 2130970050};
    /**
     * 30 entries at positions 0 to 29, second in length only to styleableArrayLowerY0. Its six
     * values from 2130968959 to 2130968964 also appear in styleableArrayLowerA.
     */
    public static int[] styleableArrayM2 = {16842927, 16843072, 2130968770, 2130968875, 2130968876, 2130968959,
            2130968960, 2130968961, 2130968962, 2130968963, 2130968964, 2130969456, 2130969458, 2130969552,
            2130969565, 2130969632, 2130969633, 2130969710, 2130969940, 2130969942, 2130969943, 2130970088,
            2130970093, 2130970094, 2130970095, 2130970096, 2130970097, 2130970098, 2130970100, 2130970101};
    public static int[] styleableArrayLowerQ3 = {16842752, 16842970, 2130969664, 2130969667, 2130970061};
    public static int[] styleableArrayLowerT3 = {16842964, 2130968680, 2130968681};
    /**
     * The last array has three eight-digit entries; its second, 16842994, is also the first entry
     * of styleableArrayF.
     */
    public static int[] styleableArrayLowerX3 = {16842960, 16842994, 16842995};
}
