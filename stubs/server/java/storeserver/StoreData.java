/*
 * The data set shipped with the stand-in store server (see StoreServer): a few books with volumes,
 * chapters and generated text (some chapters VIP, with a price), comments, hot words and the seed
 * users. Books never change while the server runs; users are rebuilt by seedUsers() on each reset.
 */
package storeserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class StoreData {

    /** 2014-06-01 00:00 UTC; every date in the data set is counted from here. */
    static final long BASE_TIME = 1401580800000L;
    static final long DAY = 86_400_000L;

    static final class Chapter {
        final int id, price, words;
        final boolean vip;
        final String name, text;
        final long updated;

        Chapter(int id, String name, String text, boolean vip, int price, long updated) {
            this.id = id; this.name = name; this.text = text; this.vip = vip; this.price = price; this.updated = updated;
            this.words = text.replaceAll("\\s", "").length();
        }
    }

    static final class Volume {
        final int id;
        final String name;
        final List<Chapter> chapters = new ArrayList<>();
        Volume(int id, String name) { this.id = id; this.name = name; }
    }

    static final class Comment {
        final int id, chapterId;
        final String cname, title, content;
        final long time;
        Comment(int id, int chapterId, String cname, String title, String content, long time) {
            this.id = id; this.chapterId = chapterId; this.cname = cname; this.title = title; this.content = content; this.time = time;
        }
    }

    static final class Book {
        final int id, sort, score, views, collects, sales;
        final String name, penname, username, kind, summary;
        final boolean finished;
        final long created;
        final List<Volume> volumes = new ArrayList<>();
        final List<Chapter> chapters = new ArrayList<>();
        final List<Comment> comments = new ArrayList<>();

        Book(int id, String name, String penname, String username, String kind, int sort, boolean finished,
             int score, int views, int collects, int sales, long created, String summary) {
            this.id = id; this.name = name; this.penname = penname; this.username = username; this.kind = kind;
            this.sort = sort; this.finished = finished; this.score = score; this.views = views;
            this.collects = collects; this.sales = sales; this.created = created; this.summary = summary;
        }

        String stateName() { return finished ? "完本" : "连载中"; }
        Chapter first() { return chapters.get(0); }
        Chapter last() { return chapters.get(chapters.size() - 1); }
        long lastUpdate() { return last().updated; }
        boolean hasVip() { return chapters.stream().anyMatch(c -> c.vip); }
        Chapter chapter(int chapterId) {
            for (Chapter c : chapters) if (c.id == chapterId) return c;
            return null;
        }
    }

    static final class User {
        final int id;
        final String name, pwd, sex;
        int gold;
        final Set<Integer> shelf = new LinkedHashSet<>();
        final Set<Integer> bought = new HashSet<>();
        User(int id, String name, String pwd, String sex, int gold) {
            this.id = id; this.name = name; this.pwd = pwd; this.sex = sex; this.gold = gold;
        }
    }

    static final List<Book> BOOKS = new ArrayList<>();
    static final Map<Integer, Book> BY_ID = new LinkedHashMap<>();
    static final List<String> HOT_WORDS = List.of("铁血", "长城", "大明", "北方狼", "仙路", "都市", "疑案", "战舰");
    /** Seed users get these fixed tokens as well as the fresh one each login hands out. */
    static final Map<String, String> SEED_TOKENS = Map.of("reader-token", "reader", "poor-token", "poor");

    /** The users as they are at start and after every reset. */
    static List<User> seedUsers() {
        User reader = new User(1, "reader", "123456", "男", 1000);
        reader.shelf.add(101);
        reader.shelf.add(104);
        reader.bought.add(102021);          // the first VIP chapter of 大明风云录
        User poor = new User(2, "poor", "123456", "女", 0);
        return List.of(reader, poor);
    }

    static {
        book(101, "铁血长城", "北方狼", "beifanglang", "军事", 40, false, 95, 158000, 23100, 8600, 0,
            "一九三七年冬，北方边陲的一座小城被战火吞没。出身猎户的少年陈铁山带着一杆老枪投身长城脚下的守备团，"
            + "从一名新兵成长为让敌人闻风丧胆的指挥官。长城内外，风雪连天；关山之上，烽火不息。他经历过孤军死守的七天七夜，"
            + "也见证过战友在身边倒下的无声瞬间。在这部波澜壮阔的军旅长卷中，有血性男儿的铁骨柔情，有运筹帷幄的奇谋妙计，"
            + "更有一代人用血肉筑起的新的长城。本书以真实战役为背景，细致描绘了基层官兵的日常、训练与战斗，情节紧凑，"
            + "人物鲜活，是一部不可多得的热血军事小说。",
            new String[] {"第一卷 烽烟乍起", "第二卷 血战雄关"}, new int[] {20, 22}, 31, 5,
            new String[] {"风雪夜归人", "新兵营", "老班长", "第一次实弹", "夜袭", "关口告急", "孤军", "援兵", "雪地追踪", "破晓", "军令如山", "长城之上"},
            new String[] {"北风卷着雪粒子打在脸上，像刀子一样生疼。", "陈铁山紧了紧肩上的枪带，回头望了一眼身后连绵的城墙。",
                "连长说过，守住这道关口，就是守住身后千千万万的百姓。", "远处的山梁上亮起了几点火光，那是敌人的前哨在移动。",
                "战士们屏住呼吸，手指搭在冰冷的扳机上，一动不动。", "天亮的时候，阵地上只剩下硝烟和一面被弹片撕破的旗帜。",
                "老班长把最后半块干粮塞进他的手里，笑着说吃饱了才有力气打仗。", "命令传来，全营连夜转移，向东边的隘口急行军。"},
            new String[][] {{"铁骨铮铮", "好书", "看得热血沸腾，老班长那一章看哭了。"}, {"关山月", "催更", "作者大大快更新吧，第二卷等得好辛苦。"}});
        book(102, "大明风云录", "青衫客", "qingshanke", "历史", 41, true, 91, 126000, 18800, 9900, -200,
            "万历年间，一个落第书生误入锦衣卫，在朝堂与江湖之间步步惊心。权谋、边患与民生交织，一部小人物见证大时代的历史长卷。",
            new String[] {"上卷 庙堂", "下卷 江湖"}, new int[] {15, 15}, 21, 3,
            new String[] {"落第", "京城", "锦衣夜行", "东厂", "边关急报", "内阁", "江南", "漕运", "倭患", "尘埃落定"},
            new String[] {"紫禁城的晨钟响过三遍，沈墨才整好官服走出值房。", "内阁的奏本堆得像小山一样，每一本都关系着千里之外的百姓。",
                "锦衣卫的缇骑在长街上飞驰而过，行人纷纷避让。", "他想起当年落第时在贡院门口发过的誓，心中一阵苦笑。",
                "江南的雨下了整整一个月，运河上的漕船排出了十几里。", "有人说，这天下的事，坏就坏在一个贪字上。"},
            new String[][] {{"读史明智", "推荐", "对万历朝的描写很用心，人物立得住。"}, {"江南烟雨", "完本撒花", "结局有点意外，但想想又合情合理。"}});
        book(103, "星河战舰", "钢铁之翼", "gangtiezhiyi", "军事科幻", 40, false, 86, 89000, 9700, 4100, 60,
            "人类舰队第一次驶出太阳系，迎接他们的却是一场跨越星河的战争。年轻的舰长林远必须带领一艘老旧的驱逐舰，在敌我难辨的深空中找到回家的路。",
            new String[] {"第一卷 远航"}, new int[] {12}, 9, 2,
            new String[] {"启航", "跃迁", "深空信号", "遭遇战", "舰桥", "补给站", "回声"},
            new String[] {"舰桥上的警报灯一闪一闪，把每个人的脸都映成了红色。", "林远盯着星图，计算着下一次跃迁的坐标。",
                "引擎的轰鸣声透过舱壁传来，整艘战舰都在微微颤抖。", "雷达屏幕上出现了一个从未见过的信号，它正在向舰队靠近。",
                "通讯兵报告说，地球方向已经整整三天没有任何消息了。", "他深吸一口气，下达了全舰进入战斗状态的命令。"},
            new String[][] {{"星际旅人", "不错", "设定很硬核，跃迁那段写得很带感。"}});
        book(104, "青云仙路", "云中子", "yunzhongzi", "仙侠", 43, true, 88, 97000, 15200, 0, -300,
            "山村少年叶青偶得一枚残破玉简，从此踏上求仙问道之路。御剑青云，问心红尘，他终将明白，修仙修的不是长生，而是本心。",
            new String[] {"全一卷"}, new int[] {10}, 0, 0,
            new String[] {"玉简", "入门", "御剑", "试炼", "秘境", "心魔", "飞升"},
            new String[] {"青云山的云海翻涌不息，像一片望不到边的白色大海。", "叶青盘膝坐在崖边，按照玉简上的法诀缓缓吐纳。",
                "师父说，剑随心走，心不正则剑不稳。", "一道剑光划破夜空，落在远处的峰顶上。",
                "山门外的石阶上，又多了几个前来求道的少年。", "他睁开眼时，体内的灵力已经流转了一个大周天。"},
            new String[][] {{"问道者", "好看", "节奏舒服，适合睡前慢慢看。"}, {"青衫", "一般", "前期有点慢，后面渐入佳境。"}});
        book(105, "都市之巅", "夜行者", "yexingzhe", "都市", 44, false, 79, 64000, 5200, 3300, 90,
            "一个普通的外卖骑手，在一次意外之后获得了看透人心的能力。霓虹闪烁的都市里，他一路向上，也一路看清了这座城市的真相。",
            new String[] {"第一卷 霓虹"}, new int[] {8}, 6, 2,
            new String[] {"雨夜", "订单", "异变", "面试", "交锋", "天台"},
            new String[] {"晚高峰的车流像一条发光的长河，缓缓流过高架桥。", "周凡把电动车停在写字楼下，抬头看了一眼顶层亮着的灯。",
                "手机又响了，是一个新的订单，地址就在对面的小区。", "他忽然听见了身边那个人心里的声音，整个人愣在原地。",
                "电梯门打开的一瞬间，他知道自己的生活再也回不去了。", "城市的夜晚从来不会真正安静，总有人在为明天奔忙。"},
            new String[][] {{"夜猫子", "有意思", "金手指设定挺新鲜的。"}});
        book(106, "迷雾疑案", "江城", "jiangcheng", "推理", 46, true, 84, 72000, 8800, 5200, -120,
            "一座被大雾笼罩的海滨小城，接连发生三起离奇命案。刑警队长许默与法医苏晴抽丝剥茧，真相却比迷雾更加令人心惊。",
            new String[] {"全一卷"}, new int[] {9}, 7, 4,
            new String[] {"大雾", "第一具尸体", "码头", "旧照片", "不在场证明", "灯塔", "真相"},
            new String[] {"清晨的雾气从海面上漫过来，把整条街都吞没了。", "许默蹲在警戒线里，仔细地看着地上那串模糊的脚印。",
                "苏晴摘下手套，说死亡时间大约在凌晨两点左右。", "每个人都有不在场证明，可每个证明都有一个小小的破绽。",
                "灯塔上的那盏灯，已经十年没有亮过了。", "他忽然明白，凶手从一开始就站在所有人的视线里。"},
            new String[][] {{"福尔摩斯迷", "烧脑", "线索埋得很巧，猜了半天没猜到凶手。"}, {"雾里看花", "推荐", "气氛营造一流。"}});
        book(107, "烽火少年", "北方狼", "beifanglang", "军事", 40, false, 75, 21000, 1900, 0, 150,
            "十五岁的放牛娃赵小川，在烽火连天的岁月里当上了八路军的小交通员。",
            new String[] {"第一卷 交通员"}, new int[] {6}, 0, 0,
            new String[] {"放牛娃", "送信", "封锁线", "小英雄"},
            new String[] {"村口的老槐树下，赵小川正赶着牛往河边走。", "一封揣在怀里的信，比他的命还要重要。",
                "鬼子的岗楼就在山坳口，探照灯一遍遍扫过田野。", "他趴在高粱地里，数着巡逻兵走过去的脚步声。",
                "天亮前，他终于把信交到了队长的手里。"},
            new String[0][]);
        // A series of short free books, so that lists and searches run past one page.
        for (int i = 1; i <= 10; i++) {
            book(900 + i, "长城外传" + i, "边塞客", "biansaike", "短篇", 48, true, 10 + i, 100 + i, 0, 0, i, "长城脚下的短篇故事之" + i + "。",
                new String[] {"全一卷"}, new int[] {2}, 0, 0, new String[] {"关外"}, new String[] {"风从关外吹来。"}, new String[0][]);
        }
    }

    /**
     * Adds one book. Chapter ids are bookId*1000 + number (1-based across volumes), volume ids
     * bookId*10 + volume number. Chapters from vipFrom on (0 = none) are VIP at the given price.
     * Chapter n is published n-1 days (plus eight hours) after the book was created.
     */
    private static void book(int id, String name, String penname, String username, String kind, int sort, boolean finished,
                             int score, int views, int collects, int sales, int createdDay, String summary,
                             String[] volumeNames, int[] volumeSizes, int vipFrom, int price,
                             String[] titles, String[] sentences, String[][] comments) {
        Book b = new Book(id, name, penname, username, kind, sort, finished, score, views, collects, sales,
            BASE_TIME + createdDay * DAY, summary);
        int n = 0;
        for (int v = 0; v < volumeNames.length; v++) {
            Volume vol = new Volume(id * 10 + v + 1, volumeNames[v]);
            for (int k = 0; k < volumeSizes[v]; k++) {
                n++;
                String cname = "第" + n + "章 " + titles[(n - 1) % titles.length];
                boolean vip = vipFrom > 0 && n >= vipFrom;
                Chapter c = new Chapter(id * 1000 + n, cname, text(name, cname, n, sentences),
                    vip, vip ? price : 0, b.created + (n - 1) * DAY + 8 * 3_600_000L);
                vol.chapters.add(c);
                b.chapters.add(c);
            }
            b.volumes.add(vol);
        }
        for (int i = 0; i < comments.length; i++) {
            b.comments.add(new Comment(id * 100 + i + 1, b.chapters.get(Math.min(i, n - 1)).id,
                comments[i][0], comments[i][1], comments[i][2], b.created + (2 * i + 1) * DAY));
        }
        BOOKS.add(b);
        BY_ID.put(id, b);
    }

    /** A chapter's text: its title line, then paragraphs of two sentences picked from the book's few. */
    private static String text(String bookName, String chapterName, int n, String[] sentences) {
        StringBuilder sb = new StringBuilder(chapterName).append("\n\n　　这是《").append(bookName)
            .append("》的第").append(n).append("章。");
        int count = 7 + n % 5;
        for (int k = 0; k < count; k++) {
            if (k % 2 == 1) sb.append("\n\n　　");
            sb.append(sentences[(n * 3 + k) % sentences.length]);
        }
        return sb.toString();
    }

    private StoreData() { }
}
