/*
 * A field holder; sync is a boxed Boolean so that its absence can be told apart from false.
 */
package com.vallemex.advertsdk.core;

import java.io.Serializable;

/**
 * One monitor address; when sync is null or true the next one is called after it answers.
 */
public class ContentItem implements Serializable {
    public String content;
    public Boolean sync;
}
