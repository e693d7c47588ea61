/*
 * Contract for turning the check response into an UpdateEntity; an implementation may throw
 * UpdateException or return null when nothing is offered.
 */
package com.qy.kktv.home.update;

import com.qy.kktv.home.d.UpdateEntity;

/**
 * Turns the update check's response body into an UpdateEntity (null when it holds none).
 */
public interface UpdateParser {
    UpdateEntity parse(String response) throws UpdateException;
}
