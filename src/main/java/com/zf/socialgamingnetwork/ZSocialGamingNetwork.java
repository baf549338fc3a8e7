package com.zf.socialgamingnetwork;

/**
 * Game network service; none is set up in this build, so ZView registers none.
 */
public class ZSocialGamingNetwork {
}
