/**
 * Holds the game's display strings in a table indexed first by language row and then by text id.
 * getText reads the static languageIndex on every lookup, so setLanguageIndex affects all later
 * calls. It also keeps the static mode and level fields with their named values.
 */
public class TextResources {

    /**
     * Only row 0 exists in texts, so any other value makes every getText call throw
     * ArrayIndexOutOfBoundsException.
     */
    public static int languageIndex = 0;

    /**
     * SCREEN_* values are the ones meant for mode, numbered from 1.
     */
    public static int mode;
    public static final int SCREEN_MAIN = 1;
    public static final int SCREEN_OPTIONS = 2;

    /**
     * MENU_* values are the ones meant for level, numbered from 1.
     */
    public static int level;
    public static final int MENU_START = 1;
    public static final int MENU_LOAD = 2;
    public static final int MENU_RECORD = 3;
    public static final int MENU_HELP = 4;

    /**
     * Each TEXT_n constant equals n and serves as a column index. For example, getText(TEXT_12)
     * reads texts[languageIndex][12].
     */
    public static final int TEXT_12 = 12;
    public static final int TEXT_20 = 20;
    public static final int TEXT_22 = 22;
    public static final int TEXT_29 = 29;
    public static final int TEXT_31 = 31;
    public static final int TEXT_33 = 33;
    public static final int TEXT_34 = 34;
    public static final int TEXT_35 = 35;
    public static final int TEXT_40 = 40;
    public static final int TEXT_41 = 41;
    public static final int TEXT_42 = 42;
    public static final int TEXT_43 = 43;
    public static final int TEXT_50 = 50;
    public static final int TEXT_51 = 51;
    public static final int TEXT_52 = 52;
    public static final int TEXT_53 = 53;
    public static final int TEXT_54 = 54;
    public static final int TEXT_55 = 55;
    public static final int TEXT_56 = 56;
    public static final int TEXT_57 = 57;
    public static final int TEXT_58 = 58;
    public static final int TEXT_59 = 59;
    public static final int TEXT_60 = 60;
    public static final int TEXT_61 = 61;
    public static final int TEXT_62 = 62;
    public static final int TEXT_63 = 63;
    public static final int TEXT_64 = 64;

    /**
     * Empty strings hold their positions so that later ids stay aligned. Id 0 is the long help
     * text, whose sections are delimited by the & character.
     */
    public static final String[][] texts = {
            {
                    "龙之翼的使用方法是上下左右移动和攻击。攻击方式分别是基本攻击、特殊攻击、必杀技三种形式。&[1]基本攻击－自动喷火，攻击力不是很强。&[2]特殊攻击－破坏指定敌人的同时，可以利用所获的武器增加攻击力。武器也分好几种，可以将蓝色的基本攻击升级到第九级，有的需要在紧急状态时使用。武器有红色、蓝色、黄色三种颜色。使用红色发射出持续一段时间的冰龙；黄色形成防护墙，保护火龙；蓝色释放闪电。武器可以收集5个。&[3]必杀技－按中间键或数字键5即可。画面左下角显示必杀能量值情况，蓄满之后放手就可以喷地狱之火。受到攻击也不影响释放。&[使用方法]&[1]移动：方向键或2、4、6、8键。&[2]为了使用必杀技而积蓄能量值时按数字键5或中间键即可。发射时放手即可。&[3]选择武器是数字键1，使用武器是数字键3。获得绿色生命药瓶可以增加体力。&[4]游戏中呼叫菜单为左软键。&",
                    "", "",
                    "更加强有力的敌人以崭新的面目等待您的到来！",
                    "继续", "执行", "读取", "帮助", "纪录", "选项", "退出", "",
                    "继续", "重新开始", "读取", "帮助", "纪录", "选项", "退出", "", "简易模式", "困难模式",
                    "第1关", "第2关", "第3关", "第4关", "第5关", "第6关", "",
                    "声音 开", "", "声音 关", "", "纪录", "分", "关于", "客服电话", "电子邮件",
                    "公司主页", "星辰互动", "帮助", "游戏结束", "跳过", "合计",
                    "分数", "生命", "杀敌", "第", "关", "成绩", "载入中...", "火焰", "开始",
                    "闯关失败", "闯关成功", "变更", "返回", "选择",
                    "执行", "菜单", "暂停", "标题", "下一关", "跳过", "下一页"
            }
    };

    public TextResources() {
    }

    /**
     * No range check is made here; a bad index only fails on the next getText call.
     */
    public static void setLanguageIndex(int index) {
        languageIndex = index;
    }

    /**
     * Looks up the language row first, then the id. An id outside the row's length throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getText(int id) {
        return texts[languageIndex][id];
    }
}
