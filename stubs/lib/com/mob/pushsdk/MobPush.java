/**
 * Plain stand-in for MobPush (not served here; there is no push transport): a registry of
 * receivers that a caller (a test, the starter) hands a message to with receiveCustomMessage /
 * receiveNotifyMessage; the alias and tags set here are kept and can be read back.
 */
package com.mob.pushsdk;

import android.content.Context;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobPush {
    private static final List<MobPushReceiver> sReceivers = new CopyOnWriteArrayList<>();
    private static final Set<String> sTags = new LinkedHashSet<>();
    private static String sAlias;

    public static void addPushReceiver(MobPushReceiver receiver) {
        if (!sReceivers.contains(receiver)) sReceivers.add(receiver);
    }

    public static synchronized void setAlias(String alias) {
        sAlias = alias;
    }

    public static synchronized void deleteAlias() {
        sAlias = null;
    }

    public static synchronized String getAlias() {
        return sAlias;
    }

    public static synchronized void addTags(String... tags) {
        sTags.addAll(Arrays.asList(tags));
    }

    public static synchronized void deleteTags(String... tags) {
        sTags.removeAll(Arrays.asList(tags));
    }

    public static synchronized String[] getTags() {
        return sTags.toArray(new String[0]);
    }

    /** Delivers a custom message to every registered receiver. */
    public static void receiveCustomMessage(Context context, MobPushCustomMessage message) {
        for (MobPushReceiver receiver : sReceivers) receiver.onCustomMessageReceive(context, message);
    }

    /** Delivers a notification message to every registered receiver. */
    public static void receiveNotifyMessage(Context context, MobPushNotifyMessage message) {
        for (MobPushReceiver receiver : sReceivers) receiver.onNotifyMessageReceive(context, message);
    }
}
