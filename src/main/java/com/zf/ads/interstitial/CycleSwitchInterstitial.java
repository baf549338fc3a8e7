/*
 * Groups several interstitial ad sources behind the single ZAdInterstitial interface, so callers
 * treat the group as one ad. Setup and availability calls go to each child in list order. Most
 * show calls take the first child that succeeds. The params-based show instead starts from the
 * child remembered in last and moves round the list from there.
 */
package com.zf.ads.interstitial;

import java.util.ArrayList;
import java.util.Map;

public class CycleSwitchInterstitial extends ZAdInterstitial {
	
	/**
	 * Children in priority and cycle order; callers may change it through add, removeInterstitial
	 * or the public field.
	 */
	public ArrayList<ZAdInterstitial> ads;
	/**
	 * Index of the child that most recently succeeded in show(kind, params).
	 */
	public int last;
	
	public CycleSwitchInterstitial() {
		ads = new ArrayList<ZAdInterstitial>();
		last = 0;
	}
	
	public void add(ZAdInterstitial ad) {
		ads.add(ad);
	}
	
	public int size() {
		return ads.size();
	}
	
	public void setup() {
		int count = ads.size();
		for (int i = 0; i < count; ++i) {
			ads.get(i).setup();
		}
	}
	
	public void setup(Map<String, String> params) {
		int count = ads.size();
		for (int i = 0; i < count; ++i) {
			ads.get(i).setup(params);
		}
	}
	
	public String name() {
		return "CycleSwitcher";
	}

	/**
	 * True as soon as any child reports the kind available, so an empty group reports false.
	 */
	public boolean isAvailable(int kind) {
		int count = ads.size();
		for (int i = 0; i < count; ++i) {
			if (ads.get(i).isAvailable(kind)) return true;
		}
		return false;
	}
	
	/**
	 * Only children whose kind field equals the argument exactly are asked for a new ad, and only
	 * when they have none ready.
	 */
	public void requestNewAd(int kind) {
		int count = ads.size();
		for (int i = 0; i < count; ++i) {
			if (ads.get(i).kind == kind) {
				if (!ads.get(i).isAvailable(kind)) {
					ads.get(i).requestNewAd();
				}
			}
		}
	}
	
	public boolean isAvailable() {
		int count = ads.size();
		for (int i = 0; i < count; ++i) {
			if (ads.get(i).isAvailable()) return true;
		}
		return false;
	}
	
	public boolean show(int kind, boolean open) {
		for (ZAdInterstitial i : ads) {
			if (i.show(kind, open)) return true;
		}
		return false;
	}
	
	/**
	 * With 3 ads and last=1 the order tried is 1, 2, 0, and the ad shown last is tried first
	 * again. With no ads the loop never runs, so the modulo never divides by zero. Because of the
	 * modulo, a last left past the end after a removal still lands in range.
	 */
	public boolean show(int kind, Map<String, String> params) {
		int count = ads.size();
		// Start from the ad that was shown last and cycle through the rest
		for (int i = 0; i < count; ++i) {
			int current = (last + i) % count;
			if (ads.get(current).show(kind, params)) {
				last = current;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The name may hold several comma-separated names, tried in order. Each name is offered to
	 * every child, and the first child that accepts ends the search.
	 */
	public boolean showSpecific(String name, boolean open) {
		for (String n : name.split(",")) {
			for (ZAdInterstitial i : ads) {
				if (i.showSpecific(n.trim(), open)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Unlike the boolean variant, this matches child names itself, ignoring case, and shows that
	 * child for any fullscreen kind.
	 */
	public boolean showSpecific(String name, Map<String, String> params) {
		for (String n : name.split(",")) {
			for (ZAdInterstitial i : ads) {
				if (i.name().equalsIgnoreCase(n.trim()) && i.show(FULLSCREEN_AD_ANY, params)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Removes only the first child whose name matches, ignoring case. Returning at once keeps the
	 * for-each loop from continuing over the changed list.
	 */
	public boolean removeInterstitial(String name) {
		for (ZAdInterstitial i : ads) {
			if (i.name().equalsIgnoreCase(name)) {
				ads.remove(i);
				return true;
			}
		}
		return false;
	}
}
