/*
 * Pairs a message with its coding engine for a single pickup. put stores the engine keyed by the
 * message, and get returns it and removes the entry, so a second get for the same message returns
 * null.
 */
package com.fennovik.commons.netformwork.coder;

import com.fennovik.commons.netformwork.ANetMsg;

import java.util.HashMap;
import java.util.Map;

public class KCodeEngineMgr {

    private static final KCodeEngineMgr instance = new KCodeEngineMgr();
    private Map<ANetMsg, KCodeEngine> map = new HashMap<ANetMsg, KCodeEngine>();

    private KCodeEngineMgr() {
    }

    public static final KCodeEngineMgr getInstance() {
        return instance;
    }

    public void put(ANetMsg msg, KCodeEngine kCodeEngine) {
        map.put(msg, kCodeEngine);
    }

    public KCodeEngine get(ANetMsg msg) {
        KCodeEngine kCodeEngine = map.get(msg);
        map.remove(msg);
        return kCodeEngine;
    }
}
