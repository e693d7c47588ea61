package com.vallemex.advertsdk.core;

public class FixedTagProvider extends ParamsBuilderBase {

    public FixedTagProvider(int type) {
        super(type);
    }

    @Override
    public String getEventName() {
        return StringDecrypt.decrypt("", "");
    }

    @Override
    public String parseContent(String value) {
        return null;
    }
}
