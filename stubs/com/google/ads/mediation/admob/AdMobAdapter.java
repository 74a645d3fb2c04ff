/*
 * Stand-in for the mobile ads SDK's AdMob adapter (com.google.ads.mediation.admob), whose ads and
 * servers can not be had here: only the class, which names the extras of an ad request.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
