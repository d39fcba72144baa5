/*
 * Stand-in for the ad service's request class, which is not rebuilt here: AdActivity only
 * creates one and hands it to AdView.loadAd.
 */
package com.google.ads;

/**
 * Empty here, unlike the SDK class, which carries targeting options.
 */
public class AdRequest {
}
