/*
 * Groups over four hundred named int constants into twelve nested holder classes, plus one int
 * array that lists five such values in a fixed order. Nothing here has a method: callers read the
 * fields directly. Each int field is a static final primitive initialised with a literal, so the
 * Java compiler copies its value into every class that uses it. Code compiled against an old value
 * keeps that number until it is rebuilt. The only link between groups is inside StyleableIds,
 * whose array repeats three AttrIds values and whose index constants point into that array.
 */
package unnamed;

/**
 * Holds no state of its own and acts only as a namespace, so a value is reached through two names,
 * as in Resources2.AttrIds.attr1. Each field is a constant expression, so it can also serve as a
 * case label in a switch over an int.
 */
public final class Resources2
{
    /**
     * Holds 19 constants. Seventeen of them fill every value from 2130969664 to 2130969680 exactly
     * once. The other two, attr2 and attr12, sit apart at 2130969192 and 2130969193. The numeric
     * suffixes do not follow value order: attr8 is the lowest of the run and attr18 the highest. A
     * new value must therefore be checked against the whole block, not just against its neighbours
     * by name.
     */
    public static final class AttrIds
    {
        public static final int attr1 = 2130969673;

        /**
         * The same number sits at StyleableIds.attrs[2], and StyleableIds.styleable2 = 2 selects
         * that slot. Editing this value alone leaves the array holding the old number.
         */
        public static final int attr2 = 2130969192;

        public static final int attr3 = 2130969677;

        /**
         * Appears as the last element of StyleableIds.attrs, the slot that StyleableIds.styleable1
         * selects. It sits in the middle of the 2130969664 to 2130969680 run, so it is not the
         * highest AttrIds value even though it is the highest value in that array.
         */
        public static final int attr4 = 2130969667;

        public static final int attr5 = 2130969668;

        public static final int attr6 = 2130969665;

        public static final int attr7 = 2130969675;

        public static final int attr8 = 2130969664;

        public static final int attr9 = 2130969674;

        public static final int attr10 = 2130969666;

        public static final int attr11 = 2130969676;

        /**
         * It is one above attr2. The array in StyleableIds lists it at index 3, right after attr2,
         * and StyleableIds.styleable4 = 3 selects it.
         */
        public static final int attr12 = 2130969193;

        public static final int attr13 = 2130969672;

        public static final int attr14 = 2130969671;

        public static final int attr15 = 2130969669;

        public static final int attr16 = 2130969678;

        public static final int attr17 = 2130969679;

        public static final int attr18 = 2130969680;

        public static final int attr19 = 2130969670;
    }

    /**
     * The only group with a single constant, so it has no ordering or gap rules to keep.
     */
    public static final class DimenIds
    {
        public static final int dimen1 = 2131034118;
    }

    /**
     * Holds 17 constants that fill every value from 2131100531 to 2131100547 exactly once. color2
     * is the lowest and color16 the highest, so declaration order tells nothing about value order.
     * Any added constant outside 2131100548 or below 2131100531 would land on a value already
     * taken.
     */
    public static final class ColorIds
    {
        public static final int color1 = 2131100542;

        public static final int color2 = 2131100531;

        public static final int color3 = 2131100546;

        public static final int color4 = 2131100536;

        public static final int color5 = 2131100537;

        public static final int color6 = 2131100534;

        public static final int color7 = 2131100544;

        public static final int color8 = 2131100533;

        public static final int color9 = 2131100543;

        public static final int color10 = 2131100535;

        public static final int color11 = 2131100545;

        public static final int color12 = 2131100532;

        public static final int color13 = 2131100541;

        public static final int color14 = 2131100540;

        public static final int color15 = 2131100538;

        public static final int color16 = 2131100547;

        public static final int color17 = 2131100539;
    }

    /**
     * Holds 20 constants between 2131166479 and 2131166502. The values 2131166483 to 2131166486
     * are not used, so the group is two runs: 2131166479 to 2131166482 (drawable2, drawable13,
     * drawable8, drawable6) and 2131166487 to 2131166502. drawable10 holds the highest value.
     */
    public static final class DrawableIds
    {
        public static final int drawable1 = 2131166494;

        public static final int drawable2 = 2131166479;

        public static final int drawable3 = 2131166498;

        public static final int drawable4 = 2131166488;

        public static final int drawable5 = 2131166489;

        public static final int drawable6 = 2131166482;

        public static final int drawable7 = 2131166496;

        public static final int drawable8 = 2131166481;

        public static final int drawable9 = 2131166495;

        public static final int drawable10 = 2131166502;

        public static final int drawable11 = 2131166487;

        public static final int drawable12 = 2131166497;

        public static final int drawable13 = 2131166480;

        public static final int drawable14 = 2131166493;

        public static final int drawable15 = 2131166492;

        public static final int drawable16 = 2131166490;

        public static final int drawable17 = 2131166499;

        public static final int drawable18 = 2131166500;

        public static final int drawable19 = 2131166501;

        public static final int drawable20 = 2131166491;
    }

    /**
     * The largest group, with 213 constants spread between 2131231275 and 2131231855 with many
     * gaps. Declaration order and suffix have no relation to value. Values in this group are
     * compared as plain ints, so two names sharing a number could not be told apart by any code
     * that matches on them. Any new entry needs a value checked against the whole list.
     */
    public static final class IdIds
    {
        public static final int id1 = 2131231551;

        public static final int id2 = 2131231374;

        public static final int id3 = 2131231394;

        /**
         * The lowest value in this group. id126, at 2131231276, is the only value directly
         * adjacent to it; the next one up is id69 at 2131231310.
         */
        public static final int id4 = 2131231275;

        public static final int id5 = 2131231457;

        public static final int id6 = 2131231513;

        public static final int id7 = 2131231534;

        public static final int id8 = 2131231395;

        public static final int id9 = 2131231509;

        public static final int id10 = 2131231488;

        public static final int id11 = 2131231835;

        public static final int id12 = 2131231843;

        public static final int id13 = 2131231451;

        public static final int id14 = 2131231525;

        public static final int id15 = 2131231701;

        public static final int id16 = 2131231465;

        public static final int id17 = 2131231698;

        public static final int id18 = 2131231571;

        public static final int id19 = 2131231548;

        public static final int id20 = 2131231540;

        public static final int id21 = 2131231849;

        public static final int id22 = 2131231512;

        public static final int id23 = 2131231448;

        public static final int id24 = 2131231471;

        public static final int id25 = 2131231456;

        public static final int id26 = 2131231473;

        public static final int id27 = 2131231378;

        public static final int id28 = 2131231554;

        public static final int id29 = 2131231560;

        public static final int id30 = 2131231575;

        public static final int id31 = 2131231485;

        public static final int id32 = 2131231547;

        public static final int id33 = 2131231427;

        public static final int id34 = 2131231553;

        public static final int id35 = 2131231854;

        public static final int id36 = 2131231521;

        public static final int id37 = 2131231845;

        public static final int id38 = 2131231542;

        public static final int id39 = 2131231496;

        public static final int id40 = 2131231836;

        public static final int id41 = 2131231564;

        public static final int id42 = 2131231523;

        public static final int id43 = 2131231528;

        public static final int id44 = 2131231368;

        public static final int id45 = 2131231398;

        public static final int id46 = 2131231562;

        public static final int id47 = 2131231707;

        public static final int id48 = 2131231397;

        public static final int id49 = 2131231567;

        public static final int id50 = 2131231482;

        public static final int id51 = 2131231833;

        public static final int id52 = 2131231503;

        public static final int id53 = 2131231495;

        public static final int id54 = 2131231369;

        public static final int id55 = 2131231331;

        public static final int id56 = 2131231846;

        public static final int id57 = 2131231514;

        public static final int id58 = 2131231476;

        public static final int id59 = 2131231494;

        public static final int id60 = 2131231847;

        public static final int id61 = 2131231462;

        public static final int id62 = 2131231376;

        public static final int id63 = 2131231524;

        public static final int id64 = 2131231387;

        public static final int id65 = 2131231572;

        public static final int id66 = 2131231536;

        public static final int id67 = 2131231530;

        public static final int id68 = 2131231851;

        public static final int id69 = 2131231310;

        public static final int id70 = 2131231520;

        public static final int id71 = 2131231429;

        public static final int id72 = 2131231541;

        public static final int id73 = 2131231375;

        public static final int id74 = 2131231828;

        public static final int id75 = 2131231480;

        public static final int id76 = 2131231533;

        public static final int id77 = 2131231559;

        public static final int id78 = 2131231464;

        public static final int id79 = 2131231382;

        public static final int id80 = 2131231827;

        public static final int id81 = 2131231475;

        public static final int id82 = 2131231539;

        public static final int id83 = 2131231574;

        public static final int id84 = 2131231452;

        public static final int id85 = 2131231428;

        public static final int id86 = 2131231507;

        public static final int id87 = 2131231517;

        public static final int id88 = 2131231385;

        public static final int id89 = 2131231484;

        public static final int id90 = 2131231388;

        public static final int id91 = 2131231568;

        public static final int id92 = 2131231474;

        public static final int id93 = 2131231531;

        public static final int id94 = 2131231537;

        public static final int id95 = 2131231445;

        public static final int id96 = 2131231556;

        public static final int id97 = 2131231838;

        public static final int id98 = 2131231468;

        public static final int id99 = 2131231447;

        public static final int id100 = 2131231446;

        public static final int id101 = 2131231511;

        public static final int id102 = 2131231573;

        public static final int id103 = 2131231526;

        public static final int id104 = 2131231527;

        public static final int id105 = 2131231458;

        public static final int id106 = 2131231837;

        public static final int id107 = 2131231460;

        public static final int id108 = 2131231498;

        public static final int id109 = 2131231546;

        public static final int id110 = 2131231332;

        public static final int id111 = 2131231831;

        public static final int id112 = 2131231515;

        public static final int id113 = 2131231852;

        public static final int id114 = 2131231552;

        public static final int id115 = 2131231461;

        public static final int id116 = 2131231492;

        public static final int id117 = 2131231502;

        public static final int id118 = 2131231557;

        public static final int id119 = 2131231501;

        public static final int id120 = 2131231535;

        public static final int id121 = 2131231839;

        public static final int id122 = 2131231829;

        public static final int id123 = 2131231377;

        public static final int id124 = 2131231487;

        public static final int id125 = 2131231544;

        public static final int id126 = 2131231276;

        public static final int id127 = 2131231499;

        public static final int id128 = 2131231472;

        public static final int id129 = 2131231469;

        public static final int id130 = 2131231399;

        public static final int id131 = 2131231459;

        public static final int id132 = 2131231510;

        public static final int id133 = 2131231561;

        public static final int id134 = 2131231481;

        /**
         * The highest value in this group. id35 and id163 sit just below it, at 2131231854 and
         * 2131231853.
         */
        public static final int id135 = 2131231855;

        public static final int id136 = 2131231466;

        public static final int id137 = 2131231841;

        public static final int id138 = 2131231373;

        public static final int id139 = 2131231449;

        public static final int id140 = 2131231504;

        public static final int id141 = 2131231479;

        public static final int id142 = 2131231840;

        public static final int id143 = 2131231543;

        public static final int id144 = 2131231383;

        public static final int id145 = 2131231844;

        public static final int id146 = 2131231489;

        public static final int id147 = 2131231392;

        public static final int id148 = 2131231372;

        public static final int id149 = 2131231706;

        public static final int id150 = 2131231390;

        public static final int id151 = 2131231470;

        public static final int id152 = 2131231455;

        public static final int id153 = 2131231832;

        public static final int id154 = 2131231370;

        public static final int id155 = 2131231493;

        public static final int id156 = 2131231386;

        public static final int id157 = 2131231565;

        public static final int id158 = 2131231506;

        public static final int id159 = 2131231703;

        public static final int id160 = 2131231505;

        public static final int id161 = 2131231477;

        public static final int id162 = 2131231549;

        public static final int id163 = 2131231853;

        public static final int id164 = 2131231516;

        public static final int id165 = 2131231425;

        public static final int id166 = 2131231491;

        public static final int id167 = 2131231453;

        public static final int id168 = 2131231563;

        public static final int id169 = 2131231384;

        public static final int id170 = 2131231704;

        public static final int id171 = 2131231467;

        public static final int id172 = 2131231555;

        public static final int id173 = 2131231830;

        public static final int id174 = 2131231379;

        public static final int id175 = 2131231500;

        public static final int id176 = 2131231450;

        public static final int id177 = 2131231490;

        public static final int id178 = 2131231391;

        public static final int id179 = 2131231702;

        public static final int id180 = 2131231842;

        public static final int id181 = 2131231426;

        public static final int id182 = 2131231478;

        public static final int id183 = 2131231538;

        public static final int id184 = 2131231389;

        public static final int id185 = 2131231519;

        public static final int id186 = 2131231834;

        public static final int id187 = 2131231569;

        public static final int id188 = 2131231463;

        public static final int id189 = 2131231566;

        public static final int id190 = 2131231508;

        public static final int id191 = 2131231545;

        public static final int id192 = 2131231380;

        public static final int id193 = 2131231486;

        public static final int id194 = 2131231522;

        public static final int id195 = 2131231848;

        public static final int id196 = 2131231381;

        public static final int id197 = 2131231558;

        public static final int id198 = 2131231371;

        public static final int id199 = 2131231483;

        public static final int id200 = 2131231518;

        public static final int id201 = 2131231430;

        public static final int id202 = 2131231850;

        public static final int id203 = 2131231529;

        public static final int id204 = 2131231396;

        public static final int id205 = 2131231393;

        public static final int id206 = 2131231570;

        public static final int id207 = 2131231550;

        public static final int id208 = 2131231826;

        public static final int id209 = 2131231532;

        public static final int id210 = 2131231497;

        public static final int id211 = 2131231708;

        public static final int id212 = 2131231454;

        public static final int id213 = 2131231705;
    }

    /**
     * Holds 62 constants. Sixty-one of them fill every value from 2131428678 (layout3) to
     * 2131428738 (layout16) exactly once, so that run has no gaps and no repeats. The one
     * exception is layout55.
     */
    public static final class LayoutIds
    {
        public static final int layout1 = 2131428689;

        public static final int layout2 = 2131428709;

        public static final int layout3 = 2131428678;

        public static final int layout4 = 2131428733;

        public static final int layout5 = 2131428710;

        public static final int layout6 = 2131428727;

        public static final int layout7 = 2131428724;

        public static final int layout8 = 2131428732;

        public static final int layout9 = 2131428693;

        public static final int layout10 = 2131428717;

        public static final int layout11 = 2131428683;

        public static final int layout12 = 2131428713;

        public static final int layout13 = 2131428712;

        public static final int layout14 = 2131428684;

        public static final int layout15 = 2131428681;

        public static final int layout16 = 2131428738;

        public static final int layout17 = 2131428691;

        public static final int layout18 = 2131428702;

        public static final int layout19 = 2131428680;

        public static final int layout20 = 2131428719;

        public static final int layout21 = 2131428690;

        public static final int layout22 = 2131428697;

        public static final int layout23 = 2131428728;

        public static final int layout24 = 2131428718;

        public static final int layout25 = 2131428700;

        public static final int layout26 = 2131428703;

        public static final int layout27 = 2131428721;

        public static final int layout28 = 2131428723;

        public static final int layout29 = 2131428722;

        public static final int layout30 = 2131428734;

        public static final int layout31 = 2131428736;

        public static final int layout32 = 2131428682;

        public static final int layout33 = 2131428737;

        public static final int layout34 = 2131428692;

        public static final int layout35 = 2131428679;

        public static final int layout36 = 2131428714;

        public static final int layout37 = 2131428735;

        public static final int layout38 = 2131428688;

        public static final int layout39 = 2131428725;

        public static final int layout40 = 2131428698;

        public static final int layout41 = 2131428707;

        public static final int layout42 = 2131428687;

        public static final int layout43 = 2131428705;

        public static final int layout44 = 2131428731;

        public static final int layout45 = 2131428685;

        public static final int layout46 = 2131428701;

        public static final int layout47 = 2131428715;

        public static final int layout48 = 2131428729;

        public static final int layout49 = 2131428699;

        public static final int layout50 = 2131428694;

        public static final int layout51 = 2131428726;

        public static final int layout52 = 2131428706;

        public static final int layout53 = 2131428716;

        public static final int layout54 = 2131428704;

        /**
         * It is 962 above layout16, the top of the unbroken run. Any code that assumes every
         * LayoutIds value falls within 2131428678 to 2131428738 would miss this one.
         */
        public static final int layout55 = 2131429700;

        public static final int layout56 = 2131428695;

        public static final int layout57 = 2131428696;

        public static final int layout58 = 2131428686;

        public static final int layout59 = 2131428720;

        public static final int layout60 = 2131428711;

        public static final int layout61 = 2131428708;

        public static final int layout62 = 2131428730;
    }

    /**
     * Holds five consecutive values from 2131492949 to 2131492953. In rising value order they are
     * string1, string5, string3, string2 and string4, so code stepping through them by value meets
     * them in that sequence, not by suffix.
     */
    public static final class StringIds
    {
        public static final int string1 = 2131492949;

        public static final int string2 = 2131492952;

        public static final int string3 = 2131492951;

        public static final int string4 = 2131492953;

        public static final int string5 = 2131492950;
    }

    /**
     * Two adjacent values, with style1 one below style2. Here suffix order and value order agree.
     */
    public static final class StyleIds
    {
        public static final int style1 = 2131558414;

        public static final int style2 = 2131558415;
    }

    /**
     * Holds 15 constants that fill every value from 2131624391 to 2131624405 exactly once. bool2
     * is the lowest, bool11 next, and bool10 the highest. An added value must fall outside that
     * span to stay distinct.
     */
    public static final class BoolIds
    {
        public static final int bool1 = 2131624402;

        public static final int bool2 = 2131624391;

        public static final int bool3 = 2131624396;

        public static final int bool4 = 2131624397;

        public static final int bool5 = 2131624394;

        public static final int bool6 = 2131624404;

        public static final int bool7 = 2131624393;

        public static final int bool8 = 2131624403;

        public static final int bool9 = 2131624395;

        public static final int bool10 = 2131624405;

        public static final int bool11 = 2131624392;

        public static final int bool12 = 2131624401;

        public static final int bool13 = 2131624400;

        public static final int bool14 = 2131624398;

        public static final int bool15 = 2131624399;
    }

    /**
     * Holds 35 constants. Thirty-four of them fill every value from 2131952620 (integer19) to
     * 2131952653 (integer7) exactly once. integer3 is the one value outside that run.
     */
    public static final class IntegerIds
    {
        public static final int integer1 = 2131952630;

        public static final int integer2 = 2131952650;

        /**
         * It is 252 below integer19, the lowest value of the unbroken run, so a range check over
         * 2131952620 to 2131952653 would not cover it.
         */
        public static final int integer3 = 2131952368;

        public static final int integer4 = 2131952651;

        public static final int integer5 = 2131952634;

        public static final int integer6 = 2131952624;

        public static final int integer7 = 2131952653;

        public static final int integer8 = 2131952625;

        public static final int integer9 = 2131952622;

        public static final int integer10 = 2131952632;

        public static final int integer11 = 2131952643;

        public static final int integer12 = 2131952621;

        public static final int integer13 = 2131952631;

        public static final int integer14 = 2131952638;

        public static final int integer15 = 2131952641;

        public static final int integer16 = 2131952644;

        public static final int integer17 = 2131952623;

        public static final int integer18 = 2131952633;

        public static final int integer19 = 2131952620;

        public static final int integer20 = 2131952629;

        public static final int integer21 = 2131952639;

        public static final int integer22 = 2131952648;

        public static final int integer23 = 2131952628;

        public static final int integer24 = 2131952646;

        public static final int integer25 = 2131952626;

        public static final int integer26 = 2131952642;

        public static final int integer27 = 2131952640;

        public static final int integer28 = 2131952635;

        public static final int integer29 = 2131952647;

        public static final int integer30 = 2131952645;

        public static final int integer31 = 2131952636;

        public static final int integer32 = 2131952637;

        public static final int integer33 = 2131952627;

        public static final int integer34 = 2131952652;

        public static final int integer35 = 2131952649;
    }

    /**
     * Holds 17 constants in four separate runs. The first is 2132017832 to 2132017840 (nine
     * constants, theme2 lowest and theme17 highest). The second is 2132017978 to 2132017981
     * (theme1, theme9, theme11, theme7). The third is 2132018098 to 2132018099 (theme14, theme13).
     * The fourth is 2132018573 to 2132018574 (theme3, theme16). Each value inside those runs is
     * used exactly once.
     */
    public static final class ThemeIds
    {
        public static final int theme1 = 2132017978;

        public static final int theme2 = 2132017832;

        /**
         * Together with theme16, one above it, this forms the highest of the four runs in this
         * group.
         */
        public static final int theme3 = 2132018573;

        public static final int theme4 = 2132017837;

        public static final int theme5 = 2132017838;

        public static final int theme6 = 2132017835;

        public static final int theme7 = 2132017981;

        public static final int theme8 = 2132017834;

        public static final int theme9 = 2132017979;

        public static final int theme10 = 2132017836;

        public static final int theme11 = 2132017980;

        public static final int theme12 = 2132017833;

        /**
         * One above theme14, which is declared just after it, so in this pair the later
         * declaration holds the lower value.
         */
        public static final int theme13 = 2132018099;

        public static final int theme14 = 2132018098;

        public static final int theme15 = 2132017839;

        public static final int theme16 = 2132018574;

        public static final int theme17 = 2132017840;
    }

    /**
     * The five index constants take each of 0, 1, 2, 3 and 4 exactly once, so every slot of attrs
     * has one name and no index falls outside the five-entry array. Reading a value is
     * attrs[styleableN]. For example, attrs[styleable4] gives attrs[3], which is 2130969193.
     */
    public static final class StyleableIds
    {
        /**
         * Entries are in ascending numeric order, and each styleableN constant below names one
         * position. Inserting, removing or reordering entries shifts those positions, so every
         * styleableN must be rechecked after any edit. The last three entries copy the values of
         * AttrIds.attr2, attr12 and attr4 as literals. They therefore do not follow changes to
         * those fields. The first two entries have no counterpart in AttrIds.
         */
        public static final int[] attrs = { 16843071, 16843072, 2130969192, 2130969193, 2130969667 };

        /**
         * attrs[4] is 2130969667, the same value as AttrIds.attr4. As the last index, this is 4
         * for a 5-entry array. Adding an entry after it would not move it, but removing any
         * earlier entry would put it out of range.
         */
        public static final int styleable1 = 4;

        /**
         * Selects attrs[2], which is 2130969192, the same number as AttrIds.attr2. It is also the
         * lowest of the three entries that appear in AttrIds.
         */
        public static final int styleable2 = 2;

        /**
         * Selects attrs[1], which is 16843072, the second of the two entries with no AttrIds
         * counterpart. A value placed between 16843071 and 16843072 would be impossible, since
         * they are adjacent. Any value below 16843071 would be sorted ahead of them and move this
         * slot to index 2.
         */
        public static final int styleable3 = 1;

        /**
         * Selects attrs[3], which is 2130969193, the AttrIds.attr12 value. As a worked case,
         * dropping 16843071 from the array would shift everything down by one. attrs[3] would then
         * be 2130969667, the attr4 value, and this constant would silently point at the wrong
         * entry.
         */
        public static final int styleable4 = 3;

        /**
         * Selects attrs[0], which is 16843071, the smallest value in the array. Because entries
         * are kept in ascending order, only a new value below 16843071 would take over index 0.
         * That would push every other entry up by one, including the one styleable1 names at index
         * 4.
         */
        public static final int styleable5 = 0;
    }
}
