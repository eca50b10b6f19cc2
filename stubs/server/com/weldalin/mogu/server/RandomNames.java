/*
 * Part of the stand-in server: the random-name word list it serves as CSV
 * (type, location, category, condition, content), as WriteNamed reads it.
 */
package com.weldalin.mogu.server;

final class RandomNames {
    private RandomNames() {
    }

    /** type 1 people (location 1 surname, 2 given name; condition 1 male, 2 female), 2 places,
     *  3 skills, 4 powers (location 1 name, 2 suffix); category = country or kind. */
    private static final String[][] ROWS = {
            {"1", "1", "1", "", "李 王 张 刘 陈 杨 欧阳 司马 上官"},
            {"1", "2", "1", "1", "浩然 子轩 明远 承泽 云飞 志强"},
            {"1", "2", "1", "2", "婉清 雨萱 静怡 若兮 梦瑶 思琪"},
            {"1", "1", "2", "", "佐藤 铃木 高桥 田中"},
            {"1", "2", "2", "1", "太郎 健一 大辅"},
            {"1", "2", "2", "2", "花子 美咲 由美"},
            {"1", "1", "3", "", "史密斯 布朗 格林"},
            {"1", "2", "3", "1", "约翰 彼得 亚瑟"},
            {"1", "2", "3", "2", "玛丽 艾玛 露西"},
            {"2", "1", "1", "", "青云 落霞 临江 苍梧"},
            {"2", "2", "1", "", "城 镇 山 谷"},
            {"2", "1", "2", "", "星辰 幽冥 天机"},
            {"2", "2", "2", "", "宫 殿 阁"},
            {"2", "0", "3", "", "东海 西岭 南疆 北原"},
            {"3", "0", "1", "", "九阳真经 太玄经 归元诀"},
            {"3", "0", "2", "", "流云掌 破风剑 惊雷刀"},
            {"4", "1", "1", "", "天剑 玄武 青龙 烈火"},
            {"4", "2", "1", "", "宗 门 帮 阁"},
    };

    static String csv() {
        StringBuilder sb = new StringBuilder("type,location,category,condition,content\n");
        for (String[] row : ROWS) {
            for (String word : row[4].split(" ")) {
                sb.append(row[0]).append(',').append(row[1]).append(',').append(row[2]).append(',')
                        .append(row[3]).append(',').append(word).append('\n');
            }
        }
        return sb.toString();
    }
}
