/* Stand-in for the Samsung launcher badger: badges are kept in memory; isBadgingSupported answers the static flag supported (false, as on any device without Samsung's badge provider). */
package com.qs.samsungbadger;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Badge {

	public static volatile boolean supported = false;
	private static final List<Badge> badges = new ArrayList<Badge>();

	public String mPackage;
	public String mClass;
	public int mBadgeCount;

	public static boolean isBadgingSupported(Context context) {
		return supported;
	}

	public static List<Badge> getAllBadges(Context context) {
		synchronized (badges) {
			return new ArrayList<Badge>(badges);
		}
	}

	public boolean save(Context context) {
		synchronized (badges) {
			for (int i = badges.size() - 1; i >= 0; i--) {
				Badge b = badges.get(i);
				if (b != this && eq(b.mPackage, mPackage) && eq(b.mClass, mClass)) {
					badges.remove(i);
				}
			}
			if (!badges.contains(this)) {
				badges.add(this);
			}
			return true;
		}
	}

	public boolean delete(Context context) {
		synchronized (badges) {
			return badges.remove(this);
		}
	}

	private static boolean eq(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public String toString() {
		return "Badge[" + mPackage + "/" + mClass + " count=" + mBadgeCount + "]";
	}
}
