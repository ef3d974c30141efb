/*
 * Groups the reader's numeric codes: enums that pair a server-side integer with a Chinese display
 * label, plus plain int constants for the book-opening position, subscription type and
 * reading-info states. Each enum offers getValue, getName and a static valueOf(int) that maps an
 * integer back to a constant. That overload sits beside the compiler-generated valueOf(String) and
 * never throws; for unknown codes it returns a per-enum default instead. Three lookups list each
 * code in a switch, while BookKind scans values(), so adding a constant to a switch-based enum
 * also needs a new case.
 */
package com.zalratec.tiexuereader.config;

public class ReaderEnum {
    /**
     * Codes come in bands: 2–9 for home sections, 20–22 for finished books, 30–35 for rankings and
     * 40–49 for categories. The Home_ codes 2 and 4–9 equal the matching StoreHomeColligateType
     * values.
     */
    public enum StoreBookListType {
        Home_WeekRe(2,"本周强推"),
        Home_ClassicsFinish(4,"经典全本"),
        Home_FreeFinish(5,"免费全本"),
        Home_Military(6,"军事小说"),
        Home_History(7,"历史小说"),
        Home_NewRe(8,"潜力新书"),
        Home_MoreCool(9,"更多爽文"),

        Finish_Preferential(20,"全本特惠"),
        Finish_Free(21, "全本免费"),
        Finish_All(22,"全本全部"),
        Rank_ViewCount(30,"会员点击排行"),
        Rank_24HSale(31,"24小时热销榜"),
        Rank_Update(32,"更新排行榜"),
        Rank_Military_ViewCount(33,"军事小说点击榜"),
        Rank_History_ViewCount(34,"历史小说点击榜"),
        Rank_Collect(35,"收藏排行榜"),

        Sort_Military(40,"军事小说"),
        Sort_History(41,"历史小说"),
        Sort_Xuanhuan(42,"玄幻小说"),
        Sort_Xianxia(43,"仙侠小说"),
        Sort_City(44,"都市小说"),
        Sort_Emotion(45,"情感小说"),
        Sort_Inference(46,"推理小说"),
        Sort_Suspense(47,"悬疑小说"),
        Sort_Short(48,"短篇小说"),
        Sort_Publish(49,"出版小说");


        /**
         * Set only by the constructor, so for every constant the field initialisers here are
         * overwritten.
         */
        private int value = 0;
        private String name = "";
        private StoreBookListType(int value,String name){
            this.value = value;
            this.name = name;
        }
        public int getValue(){
            return value;
        }
        public String getName(){
            return name;
        }
        /**
         * Unmapped codes fall back to Sort_Publish. For example, valueOf(1) and valueOf(3) both
         * return Sort_Publish, even though StoreHomeColligateType uses 1 and 3, so not every
         * home-section code converts to its own entry.
         */
        public static StoreBookListType valueOf(int value){
            StoreBookListType type = Sort_Publish;
            switch (value) {
                case 2:
                    type = Home_WeekRe;
                    break;
                case 4:
                    type = Home_ClassicsFinish;
                    break;
                case 5 :
                    type = Home_FreeFinish;
                    break;
                case 6 :
                    type = Home_Military;
                    break;
                case 7 :
                    type = Home_History;
                    break;
                case 8 :
                    type = Home_NewRe;
                    break;
                case 9 :
                    type = Home_MoreCool;
                    break;


                case 20 :
                    type = Finish_Preferential;
                    break;
                case 21 :
                    type = Finish_Free;
                    break;
                case 22 :
                    type = Finish_All;
                    break;
                case 30 :
                    type = Rank_ViewCount;
                    break;
                case 31 :
                    type = Rank_24HSale;
                    break;
                case 32 :
                    type = Rank_Update;
                    break;
                case 33 :
                    type = Rank_Military_ViewCount;
                    break;
                case 34 :
                    type = Rank_History_ViewCount;
                    break;
                case 35 :
                    type = Rank_Collect;
                    break;

                case 40 :
                    type = Sort_Military;
                    break;
                case 41 :
                    type = Sort_History;
                    break;
                case 42 :
                    type = Sort_Xuanhuan;
                    break;
                case 43 :
                    type = Sort_Xianxia;
                    break;
                case 44 :
                    type = Sort_City;
                    break;
                case 45 :
                    type = Sort_Emotion;
                    break;
                case 46 :
                    type = Sort_Inference;
                    break;
                case 47 :
                    type = Sort_Suspense;
                    break;
                case 48 :
                    type = Sort_Short;
                    break;
                case 49 :
                    type = Sort_Publish;
                    break;

            }
            return type;
        }
    }
    /**
     * Codes run contiguously from 1 to 9.
     */
    public enum StoreHomeColligateType{
        HeaderRe(1,"顶部热推"),
        WeekRe(2,"本周强推"),
        /**
         * The leading $ makes this a legal Java identifier, because a name cannot start with the
         * digit 2.
         */
        $24HourRe(3,"24小时热销"),
        ClassicsFinish(4,"经典全本"),
        FreeFinish(5,"免费全本"),
        Military(6,"军事小说"),
        History(7,"历史小说"),
        NewRe(8,"潜力新书"),
        MoreCool(9,"更多爽文");

        private int value = 0;
        private String name = "";
        private StoreHomeColligateType(int value,String name){
            this.value = value;
            this.name = name;
        }
        public int getValue(){
            return value;
        }
        public String getName(){
            return name;
        }
        /**
         * Any code outside 1–9, such as 0 or 10, returns HeaderRe, the same result as 1, so
         * callers cannot tell a bad code from the header section.
         */
        public static StoreHomeColligateType valueOf(int value){
            StoreHomeColligateType type = HeaderRe;
            switch (value) {
                case 1:
                    type = HeaderRe;
                    break;
                case 2:
                    type = WeekRe;
                    break;
                case 3:
                    type = $24HourRe;
                    break;
                case 4:
                    type = ClassicsFinish;
                    break;
                case 5:
                    type = FreeFinish;
                    break;
                case 6:
                    type = Military;
                    break;
                case 7:
                    type = History;
                    break;
                case 8:
                    type = NewRe;
                    break;
                case 9:
                    type = MoreCool;
                    break;
            }
            return type;
        }
    }
    /**
     * The codes are 1 and 3; no constant uses 2.
     */
    public enum BookState{
        Continuity(1,"连载中"),
        Finish(3,"完本");

        private int value = 0;
        private String name = "";
        private BookState(int value,String name){
            this.value = value;
            this.name = name;
        }
        public int getValue(){
            return value;
        }
        public String getName(){
            return name;
        }
        /**
         * Any value other than 3, including 2 or 0, is read as Continuity.
         */
        public static BookState valueOf(int value){
            BookState state = Continuity;
            switch (value) {
                case 1:
                    state = Continuity;
                    break;
                case 3:
                    state = Finish;
                    break;
            }
            return state;
        }

    }
    /**
     * Codes are sparse, from 2 to 42 with gaps, and display names repeat: 17 and 39 share one
     * label, as do 15 and 42, so a name cannot be mapped back to a unique kind.
     */
    public enum BookKind{
        JunShiKeHuan(2,"军事科幻"),
        ZhongDuanPianJi(3,"中短篇集"),
        WuXia(5,"武侠"),
        DuShi(6,"都市"),
        LiShiJiaKong(7,"历史架空"),
        TuiLi(14,"推理"),
        XuanHuan1(15,"玄幻"),
        QingGan(16,"情感"),
        XuanYi1(17,"悬疑"),
        GuanChang(19,"官场"),
        JunShi(20,"军事"),
        LiShi(21,"历史"),
        ZhengZhi(22,"政治"),
        ZhongGuoJinDaiShi(23,"中国近代史"),
        ZhongGuoXianDaiShi(24,"中国现代史"),
        ZhongGuoGuDaiShi(25,"中国古代史"),
        LiShiWenXian(26,"历史文献"),
        ShiJieLiShi(27,"世界历史"),
        GuoXue(28,"国学"),
        ZhuanJi(30,"传记"),
        LvYou(31,"旅游"),
        WenHua(32,"文化"),
        CaiJing(33,"财经"),
        LiZhi(34,"励志"),
        XiaoShuo(35,"小说"),
        XiuXian(36,"休闲"),
        XianXia(37,"仙侠"),
        XuanYi2(39,"悬疑"),
        JiShi(40,"记实"),
        LvXing(41,"旅行"),
        XuanHuan2(42,"玄幻")
        ;
        private int value = 0;
        private String name = "";
        private BookKind(int value,String name){
            this.value = value;
            this.name = name;
        }
        public int getValue(){
            return value;
        }
        public String getName(){
            return name;
        }

        /**
         * A linear scan over values() returns the first constant whose code matches. With no
         * match, for example 99, the result stays JunShi (code 20). Adding a constant needs no
         * change here, unlike the switch-based lookups.
         */
        public static BookKind valueOf(int value){
            BookKind kind = JunShi;
            for (BookKind k : values()) {
                if (k.value == value) {
                    kind = k;
                    break;
                }
            }
            return kind;
        }
    }
    /**
     * Plain int codes grouped by prefix. The groups overlap numerically, since 1 means START,
     * BATCH and FAIL, so each value is meaningful only with its own prefix.
     */
    public static final int OPEN_BOOK_POSITION_STORE = 0;
    public static final int OPEN_BOOK_POSITION_START = 1;
    public static final int OPEN_BOOK_POSITION_END   = 2;
    public static final int SUBSCRIBE_TYPE_BATCH = 1;
    public static final int SUBSCRIBE_TYPE_WHOLE = 2;
    public static final int READING_SHOW_INFO_FAIL = 1;
    public static final int READING_SHOW_INFO_NEED_SUB = 2;

    public enum NetState{
        Disconected(1,"断开"),
        Wifi(2,"Wifi"),
        Mobile(3,"移动网络");

        private int value = 0;
        private String name = "";
        private NetState(int value,String name){
            this.value = value;
            this.name = name;
        }
        public int getValue(){
            return value;
        }
        public String getName(){
            return name;
        }
        /**
         * Only 1 and 2 are matched explicitly; every other code, including 3 for Mobile and
         * unexpected values like 0, returns Mobile.
         */
        public static NetState valueOf(int value){
            NetState state = Mobile;
            switch (value) {
                case 1:
                    state = Disconected;
                    break;
                case 2:
                    state = Wifi;
                    break;
            }
            return state;
        }
    }


}
