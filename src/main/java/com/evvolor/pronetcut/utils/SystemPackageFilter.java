/*
 * Builds a fixed set of package names, core platform processes plus several vendor system apps,
 * for callers to match against.
 */
package com.evvolor.pronetcut.utils;

import java.util.HashSet;
import java.util.Set;

public final class SystemPackageFilter
{
    public static Set<String> getMustIgnoreSysPkg()
    {
        // A new HashSet is built on each call, so a caller may add or remove entries without
        // affecting other callers. Lookups with contains() match whole package names, not
        // prefixes.
        Set<String> ignoreSystemPackage = new HashSet<String>();
        ignoreSystemPackage.add("android");
        ignoreSystemPackage.add("system");
        ignoreSystemPackage.add("com.android.phone");
        ignoreSystemPackage.add("com.android.smspush");
        ignoreSystemPackage.add("com.android.providers.media");
        ignoreSystemPackage.add("com.android.mms");
        ignoreSystemPackage.add("com.android.providers.downloads");
        ignoreSystemPackage.add("com.google.android.gms");
        ignoreSystemPackage.add("com.android.musicfx");
        ignoreSystemPackage.add("com.android.contacts");
        ignoreSystemPackage.add("com.miui.core");
        ignoreSystemPackage.add("com.android.providers.contacts");
        ignoreSystemPackage.add("com.android.incallui");
        ignoreSystemPackage.add("com.sec.android.app.launcher");
        ignoreSystemPackage.add("com.osp.app.signin");
        ignoreSystemPackage.add("com.sec.spp.push");
        ignoreSystemPackage.add("com.sec.android.provider.logsprovider");
        ignoreSystemPackage.add("com.lge.mrg.service");
        ignoreSystemPackage.add("com.lge.ia.task.informant");
        ignoreSystemPackage.add("com.mivamobi.locker");
        return ignoreSystemPackage;
    }
}
