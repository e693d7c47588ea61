package com.qy.kktv.home.d;

/**
 * Bus event: the self-built channels changed; the player screen closes its menus.
 */
public class UpdateSelfBuild {
}
