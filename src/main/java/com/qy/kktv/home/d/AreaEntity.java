package com.qy.kktv.home.d;

/**
 * One entry of the region list (asset ar.gz): provinces have parentCode "CN", cities and
 * districts the code of their province.
 */
public class AreaEntity {
    private String code;
    private String name;
    private String parentCode;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getParentCode() {
        return parentCode;
    }
}
