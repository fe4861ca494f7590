/*
 * Holds two permission bit masks, one general and one for imaging, read once from the default
 * SharedPreferences under "perms" and "imagingPerms", and tests them against the flag constants.
 * Each general flag is a distinct single bit from 1 up to 2^56, and each imaging flag is a single
 * bit from 1 to 256. The two sets reuse the same values, so an imaging flag must be tested with
 * isImagingAllowed and a general flag with isAllowed. The static overloads test a mask the caller
 * passes in, and the instance overloads test the mask captured by the constructor.
 */
package com.tms.android.general;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.Serializable;

public class Permissions implements Serializable {
	
	private static final long serialVersionUID = 4880838148475423878L;
		
	/**
	 * Some flags are declared out of bit order, for example PERMS_EDI is 4 and comes after
	 * PERMS_CUSTOMER at 8. Bits 0 through 56 are all taken, so a new general flag needs 2^57 or
	 * higher and must not reuse any value.
	 */
	public static final long PERMS_RAPID_ALERT = 1L;
	public static final long PERMS_MC_MESSAGE = 2L;
	public static final long PERMS_CUSTOMER = 8L;
	public static final long PERMS_EDI = 4L;
	public static final long PERMS_ORDER = 16L;
	public static final long PERMS_MOVEMENT = 32L;
	public static final long PERMS_DRIVER = 64L;
	public static final long PERMS_TRACTOR = 128L;
	public static final long PERMS_TRAILER = 256L;
	public static final long PERMS_CARRIER = 512L;
	public static final long PERMS_USER = 1024L;
	public static final long PERMS_EDI_LOGISTICS = 2048L;
	public static final long PERMS_REPORT_CUSTOMER_AGING = 4096L;
	public static final long PERMS_REPORT_CUSTOMER_REVENUE = 8192L;
	public static final long PERMS_REPORT_UNBILLED_ORDERS = 16384L;
	public static final long PERMS_REPORT_SALESPERSON_COMMISSION = 32768L;
	public static final long PERMS_REPORT_DRIVER_REVENUE = 131072L;
	public static final long PERMS_REPORT_TRACTOR_REVENUE = 65536L;
	public static final long PERMS_REPORT_TRAILER_REVENUE = 262144L;
	public static final long PERMS_REPORT_BROKERAGE_REVENUE = 524288L;
	public static final long PERMS_CALLIN = 1048576L;
	public static final long PERMS_DELIVERY_RECEIPT = 4194304L;
	public static final long PERMS_PREASSIGNMENT = 2097152L;
	public static final long PERMS_LOAD_CONFIRMATION = 8388608L;
	public static final long PERMS_ZMIT_LOAD = 16777216L;
	public static final long PERMS_ZMIT_ROUTE = 33554432L;
	public static final long PERMS_WIRE = 67108864L;
	public static final long PERMS_LOCATION = 134217728L;
	public static final long PERMS_MC_POSITION = 268435456L;
	public static final long PERMS_USER_COMMENT = 34359738368L;
	public static final long PERMS_DRIVER_COMMENT = 2147483648L;
	public static final long PERMS_TRACTOR_COMMENT = 536870912L;
	public static final long PERMS_TRAILER_COMMENT = 1073741824L;
	public static final long PERMS_CARRIER_COMMENT = 4294967296L;
	public static final long PERMS_CUSTOMER_COMMENT = 8589934592L;
	public static final long PERMS_LOCATION_COMMENT = 17179869184L;
	public static final long PERMS_REPORT_TRAILER_POOL = 68719476736L;
	public static final long PERMS_REPORT_SERVICE_FAILURE = 137438953472L;
	public static final long PERMS_SEND_WIRE = 4398046511104L;
	public static final long PERMS_OTHER_CHARGE = 70368744177664L;
	public static final long PERMS_CARRIER_EXTRA_PAY = 562949953421312L;
	public static final long PERMS_DRIVER_EXTRA_PAY = 1125899906842624L;
	public static final long PERMS_ADD_CARRIER_EXTRA_PAY = 4503599627370496L;
	public static final long PERMS_ADD_DRIVER_EXTRA_PAY = 2251799813685248L;
	public static final long PERMS_APPLICATION_UNLOCK = 35184372088832L;
	public static final long PERMS_ASSET_DISPATCH = 17592186044416L;
	public static final long PERMS_CARRIER_DISPATCH = 8796093022208L;
	public static final long PERMS_VITAL_SIGNS_ASSET = 274877906944L;
	public static final long PERMS_VITAL_SIGNS_BROKERAGE = 549755813888L;
	public static final long PERMS_CALLIN_ADD_DRIVER = 1099511627776L;
	public static final long PERMS_CALLIN_ADD_CARRIER = 2199023255552L;
	public static final long PERMS_MAX_PAY_OVERRIDE = 140737488355328L;
	public static final long PERMS_TARGET_PAY_OVERRIDE = 281474976710656L;
	public static final long PERMS_UPDATE_MOVE_AFTER_SETTLED = 9007199254740992L;
	public static final long PERMS_UPDATE_MOVE_AFTER_DELIVERED = 18014398509481984L;
	public static final long PERMS_UPDATE_MOVEMENT_BROKERAGE = 72057594037927936L;
	public static final long PERMS_UPDATE_CUSTOMER = 36028797018963968L;
	
	private long perms;
	
	/**
	 * True only when every bit of PERM_TYPE is set, so a combined mask needs all of its flags.
	 * With perms 24 (8|16), PERMS_CUSTOMER (8) passes, but 8|4 gives 24&12 = 8, not 12, and fails.
	 * A PERM_TYPE of 0 always passes.
	 */
	public static boolean isAllowed(long perms, long PERM_TYPE) {
		
		if((perms & PERM_TYPE) == PERM_TYPE) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isAllowed(long PERM_TYPE) {

		if((perms & PERM_TYPE) == PERM_TYPE) {
			return true;
		} else {
			return false;
		}
	}
	
	public static final long PERMS_IMAGING_ORDER = 1L;
	public static final long PERMS_IMAGING_MOVEMENT = 2L;
	public static final long PERMS_IMAGING_CUSTOMER = 4L;
	public static final long PERMS_IMAGING_LOCATION = 8L;
	public static final long PERMS_IMAGING_PAYEE = 16L;
	public static final long PERMS_IMAGING_DRIVER = 32L;
	public static final long PERMS_IMAGING_TRACTOR = 64L;
	public static final long PERMS_IMAGING_TRAILER = 128L;
	public static final long PERMS_IMAGING_USER = 256L;
	
	private long imagingPerms;
	
	/**
	 * Applies the same all-bits rule as isAllowed, but to the imaging mask, whose flags use bits 0
	 * to 8.
	 */
	public static boolean isImagingAllowed(long imagingPerms, long IMAGING_PERM_TYPE) {
		
		if((imagingPerms & IMAGING_PERM_TYPE) == IMAGING_PERM_TYPE) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isImagingAllowed(long IMAGING_PERM_TYPE) {
		
		if((imagingPerms & IMAGING_PERM_TYPE) == IMAGING_PERM_TYPE) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Transient, so it is not serialized; the two long masks are serialized, and the checks use
	 * only those.
	 */
	private transient SharedPreferences prefs;
	
	/**
	 * Missing keys read as 0, so a user with nothing stored is denied every non-zero flag. The
	 * masks are a snapshot, and later changes to the preferences are not seen by this object.
	 */
	public Permissions(Context context) {

		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.perms = this.prefs.getLong("perms", 0);
		this.imagingPerms = this.prefs.getLong("imagingPerms", 0);
	}

	/**
	 * @return the perms
	 */
	public long getPerms() {
		return perms;
	}

	/**
	 * @return the imagingPerms
	 */
	public long getImagingPerms() {
		return imagingPerms;
	}
}
