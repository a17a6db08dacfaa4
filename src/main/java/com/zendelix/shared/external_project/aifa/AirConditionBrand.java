/*
 * Three parallel static tables describe the brands: INDEX holds one letter per group, BRANDS[i]
 * the names under INDEX[i], and CODES[i][j] the codes of BRANDS[i][j], so their shapes must stay
 * aligned. Each getter builds a new list from the arrays, so a caller can change what it gets
 * without touching the tables.
 */
package com.zendelix.shared.external_project.aifa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The controller codes of air-conditioner brands, grouped under the first letter of the brand.
 * Codes are decimal strings within int range (the callers send them with Integer.valueOf).
 */
public class AirConditionBrand {
    /**
     * Position i here pairs with row i of BRANDS and CODES.
     */
    private static final String[] INDEX = {"C", "D", "F", "G", "H", "L", "M", "P", "S", "T"};

    private static final String[][] BRANDS = {
            {"Carrier"},
            {"Daikin"},
            {"Fujitsu"},
            {"Gree"},
            {"Haier", "Hitachi"},
            {"LG"},
            {"Midea", "Mitsubishi"},
            {"Panasonic"},
            {"Samsung", "Sharp"},
            {"Toshiba"},
    };

    /** CODES[letter][brand] lists the codes of BRANDS[letter][brand]. */
    private static final String[][][] CODES = {
            {{"1001", "1002", "1003"}},
            {{"1101", "1102", "1103", "1104"}},
            {{"1201", "1202"}},
            {{"1301", "1302", "1303"}},
            {{"1401", "1402"}, {"1411", "1412", "1413"}},
            {{"1501", "1502", "1503"}},
            {{"1601", "1602"}, {"1611", "1612", "1613"}},
            {{"1701", "1702", "1703"}},
            {{"1801", "1802", "1803"}, {"1811", "1812"}},
            {{"1901", "1902"}},
    };

    public static List<String> getIndexList() {
        return new ArrayList<>(Arrays.asList(INDEX));
    }

    public static List<List<String>> getBrandChildList() {
        List<List<String>> list = new ArrayList<>();
        for (String[] brands : BRANDS) {
            list.add(new ArrayList<>(Arrays.asList(brands)));
        }
        return list;
    }

    public static ArrayList<String> getBrandCodeList(int letterIndex, int brandIndex) {
        // An index outside the tables throws ArrayIndexOutOfBoundsException; (4, 1) gives
        // Hitachi's codes 1411, 1412, 1413.
        return new ArrayList<>(Arrays.asList(CODES[letterIndex][brandIndex]));
    }

    public static ArrayList<String> getAllCodeList() {
        ArrayList<String> list = new ArrayList<>();
        // Flattens in table order, letter by letter and then brand by brand, so the list starts
        // 1001, 1002, 1003, 1101.
        for (String[][] letter : CODES) {
            for (String[] codes : letter) {
                list.addAll(Arrays.asList(codes));
            }
        }
        return list;
    }
}
