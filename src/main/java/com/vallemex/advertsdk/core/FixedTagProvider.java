package com.vallemex.advertsdk.core;

public class FixedTagProvider extends ParamsBuilderBase {

    public FixedTagProvider(int alpha) {
        super(alpha);
    }

    @Override
    public String getTag() {
        return StringDecrypt.decrypt("", "");
    }

    @Override
    public String encode(String value) {
        return null;
    }
}
