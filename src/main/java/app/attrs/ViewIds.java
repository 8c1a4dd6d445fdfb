package app.attrs;

/**
 * Each value packs three fields into one int in the Android resource ID layout: the top byte is
 * the package (0x7f), the next byte is the resource type, and the low 16 bits are the entry index.
 * Every field here shares the prefix 0x7f0a, and each name spells its own value in hex. A new or
 * edited field must keep name and value in agreement. The fields are public static but not final,
 * so they are not compile-time constants. They cannot be used as switch case labels, and callers
 * read the current value at run time instead of having it inlined.
 */
public final class ViewIds {

    /**
     * Worked number: 0x7f0a0000 is 2130706432 + 655360 = 2131361792, and 0x00a7 is 167, so the
     * value is 2131361792 + 167 = 2131361959. Any field here can be checked the same way:
     * 2131361792 plus the last four hex digits of its name.
     */
    public static int id_7f0a00a7 = 2131361959;
    public static int id_7f0a00a8 = 2131361960;
    public static int id_7f0a00a9 = 2131361961;
    /**
     * The values are not contiguous. 0x00a9 is followed by 0x00ab, so 2131361961 is followed by
     * 2131361963. Never derive one ID by adding 1 to its neighbour.
     */
    public static int id_7f0a00ab = 2131361963;
    public static int id_7f0a00b3 = 2131361971;
    public static int id_7f0a00b6 = 2131361974;
    public static int id_7f0a00b7 = 2131361975;
    public static int id_7f0a00ba = 2131361978;
    public static int id_7f0a00bb = 2131361979;
    public static int id_7f0a00bf = 2131361983;
    public static int id_7f0a00c0 = 2131361984;
    public static int id_7f0a00c1 = 2131361985;
    public static int id_7f0a00c2 = 2131361986;
    public static int id_7f0a00c3 = 2131361987;
    public static int id_7f0a00c4 = 2131361988;
    public static int id_7f0a00c5 = 2131361989;
    public static int id_7f0a00c6 = 2131361990;
    public static int id_7f0a00c7 = 2131361991;
    public static int id_7f0a00c9 = 2131361993;
    public static int id_7f0a00ca = 2131361994;
    public static int id_7f0a00cb = 2131361995;
    public static int id_7f0a00cc = 2131361996;
    public static int id_7f0a00ce = 2131361998;
    public static int id_7f0a00cf = 2131361999;
    public static int id_7f0a00d3 = 2131362003;
    public static int id_7f0a00d4 = 2131362004;
    public static int id_7f0a00d6 = 2131362006;
    public static int id_7f0a00d7 = 2131362007;
    public static int id_7f0a00d8 = 2131362008;
    public static int id_7f0a00da = 2131362010;
    public static int id_7f0a00db = 2131362011;
    public static int id_7f0a00de = 2131362014;
    public static int id_7f0a00df = 2131362015;
    public static int id_7f0a00e0 = 2131362016;
    public static int id_7f0a00e1 = 2131362017;
    public static int id_7f0a00e3 = 2131362019;
    public static int id_7f0a00e4 = 2131362020;
    public static int id_7f0a00e5 = 2131362021;
    public static int id_7f0a00ec = 2131362028;
    public static int id_7f0a00ed = 2131362029;
    public static int id_7f0a00ee = 2131362030;
    public static int id_7f0a00ef = 2131362031;
    public static int id_7f0a00f6 = 2131362038;
    public static int id_7f0a00f7 = 2131362039;
    public static int id_7f0a00f8 = 2131362040;
    public static int id_7f0a00fa = 2131362042;
    public static int id_7f0a00fc = 2131362044;
    public static int id_7f0a00fd = 2131362045;
    public static int id_7f0a00fe = 2131362046;
    /**
     * This pair crosses a byte boundary without a gap. 0x00ff is 255, giving 2131362047, and
     * 0x0100 is 256, giving 2131362048, so they differ by exactly 1.
     */
    public static int id_7f0a00ff = 2131362047;
    public static int id_7f0a0100 = 2131362048;
    public static int id_7f0a0102 = 2131362050;

    /**
     * Check for this block: 0x0103 is 259, and 2131361792 + 259 = 2131362051.
     */
    public static int id_7f0a0103 = 2131362051;
    public static int id_7f0a0104 = 2131362052;
    public static int id_7f0a0105 = 2131362053;
    public static int id_7f0a0107 = 2131362055;
    public static int id_7f0a0109 = 2131362057;
    public static int id_7f0a010a = 2131362058;
    public static int id_7f0a010b = 2131362059;
    public static int id_7f0a010c = 2131362060;
    public static int id_7f0a010d = 2131362061;
    public static int id_7f0a010e = 2131362062;
    public static int id_7f0a010f = 2131362063;
    public static int id_7f0a0110 = 2131362064;
    public static int id_7f0a0111 = 2131362065;
    public static int id_7f0a0113 = 2131362067;
    public static int id_7f0a0114 = 2131362068;
    public static int id_7f0a0115 = 2131362069;
    public static int id_7f0a0118 = 2131362072;
    public static int id_7f0a011a = 2131362074;
    public static int id_7f0a011f = 2131362079;
    public static int id_7f0a0122 = 2131362082;
    public static int id_7f0a0123 = 2131362083;
    public static int id_7f0a0124 = 2131362084;
    public static int id_7f0a0125 = 2131362085;
    public static int id_7f0a0126 = 2131362086;
    public static int id_7f0a0129 = 2131362089;
    public static int id_7f0a012a = 2131362090;
    public static int id_7f0a012b = 2131362091;
    /**
     * The entry index jumps here from 0x012b to 0x017b, a difference of 80. The value moves from
     * 2131362091 to 2131362171 to match.
     */
    public static int id_7f0a017b = 2131362171;
    public static int id_7f0a0197 = 2131362199;
    public static int id_7f0a01d2 = 2131362258;
    public static int id_7f0a01d3 = 2131362259;
    public static int id_7f0a022a = 2131362346;
    public static int id_7f0a027b = 2131362427;
    public static int id_7f0a02a6 = 2131362470;
    public static int id_7f0a02a8 = 2131362472;
    public static int id_7f0a02b0 = 2131362480;
    public static int id_7f0a0323 = 2131362595;
    public static int id_7f0a0325 = 2131362597;
    public static int id_7f0a0326 = 2131362598;
    public static int id_7f0a0327 = 2131362599;
    public static int id_7f0a0328 = 2131362600;
    public static int id_7f0a0329 = 2131362601;
    public static int id_7f0a032a = 2131362602;
    public static int id_7f0a032c = 2131362604;
    public static int id_7f0a032d = 2131362605;
    public static int id_7f0a032e = 2131362606;
    public static int id_7f0a032f = 2131362607;
    public static int id_7f0a0330 = 2131362608;
    public static int id_7f0a0331 = 2131362609;
    public static int id_7f0a0332 = 2131362610;
    public static int id_7f0a0333 = 2131362611;
    public static int id_7f0a0334 = 2131362612;

    /**
     * Check for this block: 0x0335 is 821, and 2131361792 + 821 = 2131362613.
     */
    public static int id_7f0a0335 = 2131362613;
    public static int id_7f0a0336 = 2131362614;
    public static int id_7f0a0339 = 2131362617;
    public static int id_7f0a033c = 2131362620;
    public static int id_7f0a033d = 2131362621;
    public static int id_7f0a033f = 2131362623;
    public static int id_7f0a0343 = 2131362627;
    public static int id_7f0a0345 = 2131362629;
    public static int id_7f0a0347 = 2131362631;
    public static int id_7f0a0349 = 2131362633;
    public static int id_7f0a034a = 2131362634;
    public static int id_7f0a034b = 2131362635;
    public static int id_7f0a034c = 2131362636;
    public static int id_7f0a034d = 2131362637;
    public static int id_7f0a034e = 2131362638;
    public static int id_7f0a034f = 2131362639;
    public static int id_7f0a0350 = 2131362640;
    public static int id_7f0a0351 = 2131362641;
    public static int id_7f0a0352 = 2131362642;
    public static int id_7f0a0353 = 2131362643;
    public static int id_7f0a0354 = 2131362644;
    public static int id_7f0a0355 = 2131362645;
    public static int id_7f0a0356 = 2131362646;
    public static int id_7f0a0359 = 2131362649;
    public static int id_7f0a035a = 2131362650;
    public static int id_7f0a035b = 2131362651;
    public static int id_7f0a035e = 2131362654;
    public static int id_7f0a0361 = 2131362657;
    public static int id_7f0a0363 = 2131362659;
    public static int id_7f0a0365 = 2131362661;
    public static int id_7f0a0366 = 2131362662;
    public static int id_7f0a0367 = 2131362663;
    public static int id_7f0a0368 = 2131362664;
    public static int id_7f0a0369 = 2131362665;
    public static int id_7f0a036a = 2131362666;
    public static int id_7f0a036c = 2131362668;
    public static int id_7f0a036d = 2131362669;
    public static int id_7f0a036e = 2131362670;
    public static int id_7f0a036f = 2131362671;
    public static int id_7f0a0370 = 2131362672;
    public static int id_7f0a0371 = 2131362673;
    public static int id_7f0a0372 = 2131362674;
    public static int id_7f0a0373 = 2131362675;
    public static int id_7f0a0374 = 2131362676;
    public static int id_7f0a0375 = 2131362677;
    public static int id_7f0a0376 = 2131362678;
    public static int id_7f0a0377 = 2131362679;
    public static int id_7f0a037b = 2131362683;
    public static int id_7f0a037d = 2131362685;
    public static int id_7f0a037e = 2131362686;
    public static int id_7f0a0383 = 2131362691;
    public static int id_7f0a0385 = 2131362693;

    /**
     * Check for this block: 0x03bb is 955, giving 2131362747. The next large jump comes at 0x0486
     * (1158), which gives 2131362950.
     */
    public static int id_7f0a03bb = 2131362747;
    public static int id_7f0a03bc = 2131362748;
    public static int id_7f0a03c6 = 2131362758;
    public static int id_7f0a03ca = 2131362762;
    public static int id_7f0a03cf = 2131362767;
    public static int id_7f0a03d0 = 2131362768;
    public static int id_7f0a0486 = 2131362950;
    public static int id_7f0a0488 = 2131362952;
    public static int id_7f0a048a = 2131362954;
    public static int id_7f0a048b = 2131362955;
    public static int id_7f0a048e = 2131362958;
    public static int id_7f0a048f = 2131362959;
    public static int id_7f0a0490 = 2131362960;
    public static int id_7f0a0491 = 2131362961;
    public static int id_7f0a0492 = 2131362962;
    public static int id_7f0a0493 = 2131362963;
    public static int id_7f0a04d2 = 2131363026;
    public static int id_7f0a0528 = 2131363112;
    public static int id_7f0a0531 = 2131363121;
    public static int id_7f0a0533 = 2131363123;
    public static int id_7f0a0599 = 2131363225;
    public static int id_7f0a059a = 2131363226;
    public static int id_7f0a059b = 2131363227;
    public static int id_7f0a05c4 = 2131363268;
    public static int id_7f0a0672 = 2131363442;
    public static int id_7f0a0673 = 2131363443;
    public static int id_7f0a0674 = 2131363444;
    public static int id_7f0a067d = 2131363453;
    public static int id_7f0a06a5 = 2131363493;
    public static int id_7f0a06aa = 2131363498;
    public static int id_7f0a06de = 2131363550;
    public static int id_7f0a06df = 2131363551;
    public static int id_7f0a0702 = 2131363586;
    public static int id_7f0a07a1 = 2131363745;
    public static int id_7f0a07b3 = 2131363763;
    public static int id_7f0a07bd = 2131363773;
    public static int id_7f0a07c3 = 2131363779;
    public static int id_7f0a07d0 = 2131363792;
    public static int id_7f0a07d3 = 2131363795;
    public static int id_7f0a07d4 = 2131363796;
    public static int id_7f0a07d5 = 2131363797;
    public static int id_7f0a07f2 = 2131363826;
    public static int id_7f0a07f7 = 2131363831;
    public static int id_7f0a07f8 = 2131363832;
    public static int id_7f0a07f9 = 2131363833;
    public static int id_7f0a07fa = 2131363834;
    public static int id_7f0a07fb = 2131363835;
    public static int id_7f0a07fc = 2131363836;
    public static int id_7f0a07fd = 2131363837;
    public static int id_7f0a07ff = 2131363839;
    public static int id_7f0a0800 = 2131363840;
    public static int id_7f0a0801 = 2131363841;

    /**
     * Check for this block: 0x0802 is 2050, and 2131361792 + 2050 = 2131363842.
     */
    public static int id_7f0a0802 = 2131363842;
    public static int id_7f0a0804 = 2131363844;
    public static int id_7f0a0805 = 2131363845;
    public static int id_7f0a0806 = 2131363846;
    public static int id_7f0a0807 = 2131363847;
    public static int id_7f0a0808 = 2131363848;
    public static int id_7f0a0809 = 2131363849;
    public static int id_7f0a080c = 2131363852;
    public static int id_7f0a080d = 2131363853;
    public static int id_7f0a080e = 2131363854;
    public static int id_7f0a080f = 2131363855;
    public static int id_7f0a084a = 2131363914;
    public static int id_7f0a084b = 2131363915;
    public static int id_7f0a0883 = 2131363971;
    public static int id_7f0a0964 = 2131364196;
    public static int id_7f0a099d = 2131364253;
    public static int id_7f0a09cb = 2131364299;
    public static int id_7f0a09cc = 2131364300;
    public static int id_7f0a09fb = 2131364347;
    public static int id_7f0a0a0f = 2131364367;
    public static int id_7f0a0a18 = 2131364376;
    public static int id_7f0a0a97 = 2131364503;
    public static int id_7f0a0a98 = 2131364504;
    public static int id_7f0a0a99 = 2131364505;
    public static int id_7f0a0a9a = 2131364506;
    public static int id_7f0a0a9b = 2131364507;
    public static int id_7f0a0a9c = 2131364508;
    public static int id_7f0a0a9f = 2131364511;
    public static int id_7f0a0aa1 = 2131364513;
    public static int id_7f0a0aa2 = 2131364514;
    public static int id_7f0a0aa5 = 2131364517;
    public static int id_7f0a0aa7 = 2131364519;
    public static int id_7f0a0aa8 = 2131364520;
    public static int id_7f0a0aa9 = 2131364521;
    public static int id_7f0a0aaa = 2131364522;
    public static int id_7f0a0aab = 2131364523;
    public static int id_7f0a0aad = 2131364525;
    public static int id_7f0a0ad9 = 2131364569;
    public static int id_7f0a0adf = 2131364575;
    public static int id_7f0a0ae0 = 2131364576;
    public static int id_7f0a0aeb = 2131364587;
    public static int id_7f0a0b06 = 2131364614;
    public static int id_7f0a0b3f = 2131364671;
    public static int id_7f0a0b40 = 2131364672;
    public static int id_7f0a0b4a = 2131364682;
    public static int id_7f0a0b69 = 2131364713;
    public static int id_7f0a0b72 = 2131364722;
    public static int id_7f0a0b73 = 2131364723;
    public static int id_7f0a0b7b = 2131364731;
    public static int id_7f0a0bdb = 2131364827;
    public static int id_7f0a0c08 = 2131364872;
    public static int id_7f0a0c09 = 2131364873;

    /**
     * Check for this block: 0x0c0b is 3083, and 2131361792 + 3083 = 2131364875.
     */
    public static int id_7f0a0c0b = 2131364875;
    public static int id_7f0a0c0f = 2131364879;
    public static int id_7f0a0c14 = 2131364884;
    public static int id_7f0a0c17 = 2131364887;
    public static int id_7f0a0c1a = 2131364890;
    public static int id_7f0a0c1b = 2131364891;
    public static int id_7f0a0c1c = 2131364892;
    public static int id_7f0a0c22 = 2131364898;
    public static int id_7f0a0c24 = 2131364900;
    public static int id_7f0a0c27 = 2131364903;
    public static int id_7f0a0c28 = 2131364904;
    public static int id_7f0a0c29 = 2131364905;
    public static int id_7f0a0c2a = 2131364906;
    public static int id_7f0a0c2b = 2131364907;
    public static int id_7f0a0c2c = 2131364908;
    public static int id_7f0a0c2d = 2131364909;
    public static int id_7f0a0c31 = 2131364913;
    public static int id_7f0a0c35 = 2131364917;
    public static int id_7f0a0c36 = 2131364918;
    public static int id_7f0a0c37 = 2131364919;
    public static int id_7f0a0c38 = 2131364920;
    public static int id_7f0a0c39 = 2131364921;
    public static int id_7f0a0c3c = 2131364924;
    public static int id_7f0a0c3d = 2131364925;
    public static int id_7f0a0c3e = 2131364926;
    public static int id_7f0a0c3f = 2131364927;
    public static int id_7f0a0c40 = 2131364928;
    public static int id_7f0a0c41 = 2131364929;
    public static int id_7f0a0c42 = 2131364930;
    public static int id_7f0a0c43 = 2131364931;
    public static int id_7f0a0c44 = 2131364932;
    public static int id_7f0a0c45 = 2131364933;
    public static int id_7f0a0c4a = 2131364938;
    public static int id_7f0a0c4c = 2131364940;
    public static int id_7f0a0c4d = 2131364941;
    public static int id_7f0a0c4e = 2131364942;
    public static int id_7f0a0c4f = 2131364943;
    public static int id_7f0a0c50 = 2131364944;
    public static int id_7f0a0c51 = 2131364945;
    public static int id_7f0a0c57 = 2131364951;
    public static int id_7f0a0c59 = 2131364953;
    public static int id_7f0a0c5a = 2131364954;
    public static int id_7f0a0c90 = 2131365008;
    public static int id_7f0a0c92 = 2131365010;
    public static int id_7f0a0c93 = 2131365011;
    public static int id_7f0a0c94 = 2131365012;
    public static int id_7f0a0c95 = 2131365013;
    public static int id_7f0a0c96 = 2131365014;
    public static int id_7f0a0c98 = 2131365016;
    public static int id_7f0a0c99 = 2131365017;
    public static int id_7f0a0c9a = 2131365018;
    public static int id_7f0a0c9b = 2131365019;

    /**
     * Check for this block: 0x0c9e is 3230, and 2131361792 + 3230 = 2131365022.
     */
    public static int id_7f0a0c9e = 2131365022;
    public static int id_7f0a0c9f = 2131365023;
    public static int id_7f0a0ca0 = 2131365024;
    public static int id_7f0a0ca1 = 2131365025;
    public static int id_7f0a0ca2 = 2131365026;
    public static int id_7f0a0ca3 = 2131365027;
    public static int id_7f0a0ca4 = 2131365028;
    public static int id_7f0a0cb5 = 2131365045;
    public static int id_7f0a0cd4 = 2131365076;
    public static int id_7f0a0cd5 = 2131365077;
    public static int id_7f0a0ce3 = 2131365091;
    public static int id_7f0a0d5a = 2131365210;
    public static int id_7f0a0d76 = 2131365238;
    public static int id_7f0a0d96 = 2131365270;
    public static int id_7f0a0df0 = 2131365360;
    public static int id_7f0a0e2f = 2131365423;
    public static int id_7f0a0e42 = 2131365442;
    public static int id_7f0a0e43 = 2131365443;
    public static int id_7f0a0e44 = 2131365444;
    public static int id_7f0a0e45 = 2131365445;
    public static int id_7f0a0e46 = 2131365446;
    public static int id_7f0a0e47 = 2131365447;
    public static int id_7f0a0e48 = 2131365448;
    public static int id_7f0a0e49 = 2131365449;
    public static int id_7f0a0ecc = 2131365580;
    public static int id_7f0a0ee4 = 2131365604;
    public static int id_7f0a0efc = 2131365628;
    public static int id_7f0a0f1b = 2131365659;
    public static int id_7f0a0f20 = 2131365664;
    public static int id_7f0a0f23 = 2131365667;
    public static int id_7f0a0f6f = 2131365743;
    public static int id_7f0a0f73 = 2131365747;
    public static int id_7f0a0f75 = 2131365749;
    public static int id_7f0a0f7a = 2131365754;
    public static int id_7f0a0f7b = 2131365755;
    public static int id_7f0a0fbe = 2131365822;
    public static int id_7f0a0fbf = 2131365823;
    public static int id_7f0a0fc9 = 2131365833;
    public static int id_7f0a0fde = 2131365854;
    public static int id_7f0a0fe1 = 2131365857;
    public static int id_7f0a0ffc = 2131365884;
    public static int id_7f0a100e = 2131365902;
    public static int id_7f0a1022 = 2131365922;
    public static int id_7f0a1033 = 2131365939;
    public static int id_7f0a1035 = 2131365941;
    public static int id_7f0a1039 = 2131365945;
    public static int id_7f0a103b = 2131365947;
    public static int id_7f0a103c = 2131365948;
    public static int id_7f0a103d = 2131365949;
    public static int id_7f0a103e = 2131365950;
    public static int id_7f0a103f = 2131365951;
    public static int id_7f0a1041 = 2131365953;

    /**
     * Check for this block: 0x1042 is 4162, and 2131361792 + 4162 = 2131365954.
     */
    public static int id_7f0a1042 = 2131365954;
    public static int id_7f0a1043 = 2131365955;
    public static int id_7f0a1044 = 2131365956;
    public static int id_7f0a1045 = 2131365957;
    public static int id_7f0a1046 = 2131365958;
    public static int id_7f0a1047 = 2131365959;
    public static int id_7f0a1049 = 2131365961;
    public static int id_7f0a104a = 2131365962;
    public static int id_7f0a104b = 2131365963;
    public static int id_7f0a104c = 2131365964;
    public static int id_7f0a104e = 2131365966;
    public static int id_7f0a1088 = 2131366024;
    public static int id_7f0a10a8 = 2131366056;
    public static int id_7f0a10b1 = 2131366065;
    public static int id_7f0a10f0 = 2131366128;
    public static int id_7f0a1134 = 2131366196;
    public static int id_7f0a11c0 = 2131366336;
    public static int id_7f0a121f = 2131366431;
    public static int id_7f0a123a = 2131366458;
    public static int id_7f0a123b = 2131366459;
    public static int id_7f0a123c = 2131366460;
    public static int id_7f0a123d = 2131366461;
    public static int id_7f0a1248 = 2131366472;
    public static int id_7f0a124b = 2131366475;
    public static int id_7f0a124f = 2131366479;
    public static int id_7f0a1250 = 2131366480;
    public static int id_7f0a1253 = 2131366483;
    public static int id_7f0a1254 = 2131366484;
    public static int id_7f0a1255 = 2131366485;
    public static int id_7f0a1257 = 2131366487;
    public static int id_7f0a1259 = 2131366489;
    public static int id_7f0a126b = 2131366507;
    public static int id_7f0a1277 = 2131366519;
    public static int id_7f0a1282 = 2131366530;
    public static int id_7f0a1283 = 2131366531;
    public static int id_7f0a1284 = 2131366532;
    public static int id_7f0a128f = 2131366543;
    public static int id_7f0a1290 = 2131366544;
    public static int id_7f0a12f7 = 2131366647;
    public static int id_7f0a12f8 = 2131366648;
    public static int id_7f0a12f9 = 2131366649;
    public static int id_7f0a1305 = 2131366661;
    public static int id_7f0a1306 = 2131366662;
    public static int id_7f0a1307 = 2131366663;
    public static int id_7f0a1308 = 2131366664;
    public static int id_7f0a1310 = 2131366672;
    public static int id_7f0a1311 = 2131366673;
    public static int id_7f0a134e = 2131366734;
    public static int id_7f0a1352 = 2131366738;
    public static int id_7f0a1365 = 2131366757;
    public static int id_7f0a1371 = 2131366769;
    public static int id_7f0a1375 = 2131366773;

    /**
     * Check for this block: 0x1376 is 4982, and 2131361792 + 4982 = 2131366774.
     */
    public static int id_7f0a1376 = 2131366774;
    public static int id_7f0a137d = 2131366781;
    public static int id_7f0a137f = 2131366783;
    public static int id_7f0a1380 = 2131366784;
    public static int id_7f0a1381 = 2131366785;
    public static int id_7f0a1389 = 2131366793;
    public static int id_7f0a138e = 2131366798;
    public static int id_7f0a1392 = 2131366802;
    public static int id_7f0a1393 = 2131366803;
    public static int id_7f0a1394 = 2131366804;
    public static int id_7f0a1395 = 2131366805;
    public static int id_7f0a1396 = 2131366806;
    public static int id_7f0a1397 = 2131366807;
    public static int id_7f0a139b = 2131366811;
    public static int id_7f0a13a0 = 2131366816;
    public static int id_7f0a13a4 = 2131366820;
    public static int id_7f0a13a6 = 2131366822;
    public static int id_7f0a13a7 = 2131366823;
    public static int id_7f0a13a9 = 2131366825;
    public static int id_7f0a13ac = 2131366828;
    public static int id_7f0a13ad = 2131366829;
    public static int id_7f0a13ae = 2131366830;
    public static int id_7f0a13af = 2131366831;
    public static int id_7f0a13b0 = 2131366832;
    public static int id_7f0a13b2 = 2131366834;
    public static int id_7f0a13b3 = 2131366835;
    public static int id_7f0a13b4 = 2131366836;
    public static int id_7f0a13b7 = 2131366839;
    public static int id_7f0a13b9 = 2131366841;
    public static int id_7f0a13ba = 2131366842;
    public static int id_7f0a13bb = 2131366843;
    public static int id_7f0a13bc = 2131366844;
    public static int id_7f0a13be = 2131366846;
    public static int id_7f0a13bf = 2131366847;
    public static int id_7f0a13c1 = 2131366849;
    public static int id_7f0a13c2 = 2131366850;
    public static int id_7f0a13c6 = 2131366854;
    public static int id_7f0a13c7 = 2131366855;
    public static int id_7f0a13c8 = 2131366856;
    public static int id_7f0a13c9 = 2131366857;
    public static int id_7f0a13ca = 2131366858;
    public static int id_7f0a13ce = 2131366862;
    public static int id_7f0a13cf = 2131366863;
    public static int id_7f0a13d0 = 2131366864;
    public static int id_7f0a13d7 = 2131366871;
    public static int id_7f0a13d8 = 2131366872;
    public static int id_7f0a13d9 = 2131366873;
    public static int id_7f0a13db = 2131366875;
    public static int id_7f0a13e4 = 2131366884;
    public static int id_7f0a13e6 = 2131366886;
    public static int id_7f0a13e8 = 2131366888;
    public static int id_7f0a13ee = 2131366894;

    /**
     * Check for this block: 0x13f2 is 5106, and 2131361792 + 5106 = 2131366898.
     */
    public static int id_7f0a13f2 = 2131366898;
    public static int id_7f0a13f4 = 2131366900;
    public static int id_7f0a13f7 = 2131366903;
    public static int id_7f0a1402 = 2131366914;
    public static int id_7f0a1407 = 2131366919;
    public static int id_7f0a1408 = 2131366920;
    public static int id_7f0a1409 = 2131366921;
    public static int id_7f0a140a = 2131366922;
    public static int id_7f0a140b = 2131366923;
    public static int id_7f0a140c = 2131366924;
    public static int id_7f0a140d = 2131366925;
    public static int id_7f0a140f = 2131366927;
    public static int id_7f0a1410 = 2131366928;
    public static int id_7f0a1412 = 2131366930;
    public static int id_7f0a1414 = 2131366932;
    public static int id_7f0a1415 = 2131366933;
    public static int id_7f0a1416 = 2131366934;
    public static int id_7f0a1417 = 2131366935;
    public static int id_7f0a1418 = 2131366936;
    public static int id_7f0a1419 = 2131366937;
    public static int id_7f0a141c = 2131366940;
    public static int id_7f0a141d = 2131366941;
    public static int id_7f0a141e = 2131366942;
    public static int id_7f0a141f = 2131366943;
    public static int id_7f0a1420 = 2131366944;
    public static int id_7f0a1422 = 2131366946;
    public static int id_7f0a1424 = 2131366948;
    public static int id_7f0a1425 = 2131366949;
    public static int id_7f0a1426 = 2131366950;
    public static int id_7f0a1427 = 2131366951;
    public static int id_7f0a1428 = 2131366952;
    public static int id_7f0a1429 = 2131366953;
    public static int id_7f0a142a = 2131366954;
    public static int id_7f0a142b = 2131366955;
    public static int id_7f0a142d = 2131366957;
    public static int id_7f0a142e = 2131366958;
    public static int id_7f0a142f = 2131366959;
    public static int id_7f0a1433 = 2131366963;
    public static int id_7f0a1434 = 2131366964;
    public static int id_7f0a1435 = 2131366965;
    public static int id_7f0a1436 = 2131366966;
    public static int id_7f0a143b = 2131366971;
    public static int id_7f0a143c = 2131366972;
    public static int id_7f0a143d = 2131366973;
    public static int id_7f0a143e = 2131366974;
    public static int id_7f0a1443 = 2131366979;
    public static int id_7f0a1444 = 2131366980;
    public static int id_7f0a1446 = 2131366982;
    public static int id_7f0a1449 = 2131366985;
    public static int id_7f0a144a = 2131366986;
    public static int id_7f0a144b = 2131366987;
    public static int id_7f0a144c = 2131366988;

    /**
     * Check for this block: 0x144e is 5198, and 2131361792 + 5198 = 2131366990.
     */
    public static int id_7f0a144e = 2131366990;
    public static int id_7f0a144f = 2131366991;
    public static int id_7f0a1450 = 2131366992;
    public static int id_7f0a1451 = 2131366993;
    public static int id_7f0a1453 = 2131366995;
    public static int id_7f0a1455 = 2131366997;
    public static int id_7f0a1457 = 2131366999;
    public static int id_7f0a1458 = 2131367000;
    public static int id_7f0a1459 = 2131367001;
    /**
     * The names step from ...59 to ...60, but those digits are hex. The values therefore step by
     * 7, from 5209 to 5216, giving 2131367001 and 2131367008. Reading the name as decimal would
     * give a wrong value.
     */
    public static int id_7f0a1460 = 2131367008;
    public static int id_7f0a1461 = 2131367009;
    public static int id_7f0a1462 = 2131367010;
    public static int id_7f0a1465 = 2131367013;
    public static int id_7f0a1467 = 2131367015;
    public static int id_7f0a146a = 2131367018;
    public static int id_7f0a146b = 2131367019;
    public static int id_7f0a146c = 2131367020;
    public static int id_7f0a146d = 2131367021;
    public static int id_7f0a146e = 2131367022;
    public static int id_7f0a1473 = 2131367027;
    public static int id_7f0a1476 = 2131367030;
    public static int id_7f0a1478 = 2131367032;
    public static int id_7f0a1479 = 2131367033;
    public static int id_7f0a147a = 2131367034;
    public static int id_7f0a147b = 2131367035;
    public static int id_7f0a147d = 2131367037;
    public static int id_7f0a1486 = 2131367046;
    public static int id_7f0a1487 = 2131367047;
    public static int id_7f0a148a = 2131367050;
    public static int id_7f0a148b = 2131367051;
    public static int id_7f0a148c = 2131367052;
    public static int id_7f0a1527 = 2131367207;
    public static int id_7f0a153b = 2131367227;
    public static int id_7f0a1565 = 2131367269;
    public static int id_7f0a1566 = 2131367270;
    public static int id_7f0a156b = 2131367275;
    public static int id_7f0a157c = 2131367292;
    public static int id_7f0a1588 = 2131367304;
    public static int id_7f0a1593 = 2131367315;
    public static int id_7f0a15f7 = 2131367415;
    /**
     * This is the largest value here. 0x15fd is 5629, giving 2131367421. That stays far below
     * Integer.MAX_VALUE (2147483647, or 0x7fffffff), so every value in this class is a positive
     * int. The entry index can go as high as 0xffff (65535) before it would spill into the type
     * byte.
     */
    public static int id_7f0a15fd = 2131367421;

}
