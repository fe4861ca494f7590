/*
 * Holds a flat set of public String constants, each naming one kind as a fixed text value, with no
 * methods and no mutable state. A receiver sees only the value, never the constant's name, and
 * values are exact case-sensitive strings, so where a name and its value differ, as several below
 * do, the value is what must match. Being compile-time constants, these values are copied into the
 * classes that use them, so changing one means rebuilding those users. No two constants share a
 * value.
 */
package com.tms.android.lib;

public class ThumbKinds {
	/**
	 * The value equals the constant's name here and for most entries; the exceptions are noted
	 * where they occur.
	 */
	public static final String AGENCY = "AGENCY";
	/**
	 * Three tractor kinds are separate values: TRACTOR_FLEET_ALL, TRACTOR_FLEET_ACTIVE and, at the
	 * end of the class, TRACTOR_ALL, none of which equals TRACTOR.
	 */
	public static final String TRACTOR_FLEET_ALL = "TRACTOR_FLEET_ALL";
	public static final String TRACTOR_FLEET_ACTIVE = "TRACTOR_FLEET_ACTIVE";
	public static final String GL_ASSIGNMENT = "GL_ASSIGNMENT";
	public static final String TRACTOR = "TRACTOR";
	public static final String TRAILER = "TRAILER";
	public static final String ACTIVE_BONUS_CODE = "ACTIVE_BONUS_CODE";
	public static final String DEDUCT_CODE = "DEDUCT_CODE";
	/**
	 * The value drops the DRS prefix and is just CHECKFORMAT, while other check formats below keep
	 * prefixes in their values, such as APCODCHECKFORMAT and APCHECKFORMAT.
	 */
	public static final String DRS_CHKFORMAT = "CHECKFORMAT";
	public static final String QUOTE_FORMAT = "QUOTEFORMAT";
 	/**
 	 * Here and in several format kinds the value runs the words together without underscores,
 	 * unlike the constant name.
 	 */
 	public static final String APCOD_CHKFORMAT = "APCODCHECKFORMAT";
	public static final String AR_CYCLE_CODE = "AR_CYCLE_CODE";
	public static final String DAILYBROKPROFILE = "DAILYBROKPROFILE";
	public static final String DAILYSNAPPROFILE = "DAILYSNAPPROFILE";
	public static final String AP_CHKFORMAT = "APCHECKFORMAT";
	public static final String APSUMMARY_FORMAT = "APSUMMARY_FORMAT";
	/**
	 * The value has no underscore: PNNSCHEDULE.
	 */
	public static final String PNN_SCHEDULE = "PNNSCHEDULE";
	public static final String CITYNAME = "CITYNAME";
	public static final String FREIGHT_BILL_FORMAT = "FREIGHTBILLFORMAT";
	public static final String DRSCOD_CHKFORMAT = "DRSCODCHECKFORMAT";
	public static final String LATE_ROUTE_STATUS = "LATE_ROUTE_STATUS";
	public static final String AR_REASON_CODE = "AR_REASON_CODE";
	public static final String BANK_TRX_CODE = "BANK_TRX_CODE";
	/**
	 * ALL_BANK_TRX puts ALL first, whereas CUST_ALL, CARRIER_ALL and DRIVER_ALL put it last; each
	 * value must be used exactly as written.
	 */
	public static final String ALL_BANK_TRX = "ALL_BANK_TRX";
	public static final String CUSTSTMTFORMAT = "CUSTSTMTFORMAT";
	public static final String CUST_ALL = "CUST_ALL";
	public static final String GLMAPPING = "GLMAPPING";
	public static final String ORDER_TYPE = "ORDER_TYPE";
	public static final String CARRIER_ALL = "CARRIER_ALL";
	public static final String CARRIER_BOARD = "CARRIER_BOARD";
	public static final String CARRIER2 = "CARRIER2";
	public static final String ESCROW_TEMPLATE = "ESCROW_TEMPLATE";
	/**
	 * Both escrow kinds use values starting with GLACCT rather than ESCROW: GLACCTESCROW and
	 * GLACCTESCINT.
	 */
	public static final String ESCROW_ACCT = "GLACCTESCROW";
	public static final String ESCROW_INTEREST = "GLACCTESCINT";
	public static final String MISC_BILL_FORMAT = "MISCBILLFORMAT";
	public static final String STEAMSHIP_LINE = "STEAMSHIP_LINE";
	public static final String COMPANY_CODE = "COMPANY_CODE";
	public static final String EXCISETAX_CODE = "EXCISETAX_CODE";
	public static final String RECUR_JRNL_CODE = "RECUR_JRNL_CODE";
	public static final String SALESPERSON = "SALESPERSON";
	public static final String HAZMAT_CODE = "HAZMAT_CODE";
	public static final String CONTACT_EMAIL = "CONTACT_EMAIL";
	public static final String COMMENT_TYPE = "COMMENT_TYPE";
	public static final String COMMODITY = "COMMODITY";
	public static final String FUEL_RATING = "FUEL_RATING";
	public static final String DIRECT_PAY_BANKS = "DIRECT_PAY_BANKS";
	public static final String CARRIER_CATEGORY = "CARRIER_CATEGORY";
	public static final String BROKERAGE_STATUS = "BROKERAGE_STATUS";
	public static final String DRIVINGTEST = "DRIVINGTEST";
	public static final String TRACTOR_EQUIPTYPE = "TRACTOR_EQUIPTYPE";
	/**
	 * The equipment-item kinds shorten to TRACTOR_ITEMS and, two lines down, TRAILER_ITEMS.
	 */
	public static final String TRACTOR_EQUIPMENT_ITEMS = "TRACTOR_ITEMS";
	public static final String TRAILER_EQUIPTYPE = "TRAILER_EQUIPTYPE";
	public static final String TRAILER_EQUIPMENT_ITEMS = "TRAILER_ITEMS";
	public static final String RECRUITACTION = "RECRUITACTION";
	public static final String DRIVER_ALL = "DRIVER_ALL";
	/**
	 * The plural name maps to the singular value TRAILER_ALL, which differs from TRAILER.
	 */
	public static final String TRAILERS_ALL = "TRAILER_ALL";
	public static final String DRIVER_PAYEE = "DRIVER_PAYEE";
	public static final String DRIVER_EQUIPTYPE = "DRIVER_EQUIPTYPE";
	/**
	 * The value adds a _CODE suffix the name lacks.
	 */
	public static final String FUEL_SURCHARGE = "FUEL_SURCHARGE_CODE";
	public static final String CUSTOMS_BROKER = "CUSTOMS_BROKER";
	public static final String FUEL_VENDOR = "FUEL_VENDOR";
	public static final String IFUEL_VENDOR = "IFUEL_VENDOR";
	public static final String RECRUIT_SOURCE = "RECRUIT_SOURCE";
	public static final String RECRUIT_STATUS = "RECRUIT_STATUS";
	/**
	 * The value is DELIVERYRCPTFORMAT, with no underscores.
	 */
	public static final String DEL_RECEIPT_FORMAT = "DELIVERYRCPTFORMAT";
	public static final String DS_CAPACITY_PROFILE = "DS_CAPACITY_PROFILE";
	public static final String DS_ME_ETA_PROFILE = "DS_ME_ETA_PROFILE";
	public static final String DS_MV_EVAL_PROFILE = "DS_MV_EVAL_PROFILE";
	/**
	 * DRIVER is a separate value from DRIVER_ALL, DRIVER_PAYEE and DRIVER_EQUIPTYPE.
	 */
	public static final String DRIVER = "DRIVER";
	public static final String DEDICATED_ROUTE = "DEDICATED_ROUTE";
	public static final String MARKET_AREA = "MARKET_AREA";
	public static final String MARKET_PLAN = "MARKET_PLAN";
	public static final String LOCATION = "LOCATION";
	public static final String LOCATION_TRLRPOOL = "LOCATION_TRLRPOOL";
	public static final String CLEARER = "CLEARER";
	public static final String CBSA_PORT = "CBSA_PORT";
	public static final String ACE_FOREIGN_PORT = "ACE_FOREIGN_PORT";
	public static final String ACE_TRAILER_TYPE = "ACE_TRAILER_TYPE";
	/**
	 * Unlike the other check formats, this value keeps its underscore: CARRIER_CHKFORMAT.
	 */
	public static final String CARRIER_CHKFORMAT = "CARRIER_CHKFORMAT";
	public static final String CARRIER_DISPATCH = "CARRIER_DISPATCH";
	public static final String SETTLE_PAYEE = "SETTLE_PAYEE";
	public static final String CLAIM_REASON = "CLAIM_REASON";
	public static final String CLAIM_TYPE = "CLAIM_TYPE";
	public static final String CLAIM_RESP_PARTY = "CLAIM_RESP_PARTY";
	public static final String RATES = "RATES";
	public static final String TARIFF = "TARIFF";
	public static final String USER = "USER";
	public static final String POLICY_HOLDER = "POLICY_HOLDER";
	public static final String PROFIT_COST = "PROFIT_COST";
	public static final String PLANNING_PROFILE = "PLANNING_PROFILE";
	public static final String X_ACCOUNT = "X_ACCOUNT";
	public static final String SCORE_PERIOD = "SCORE_PERIOD";
	public static final String EMAIL_RPT_TEMPLATE = "EMAIL_RPT_TEMPLATE";
	public static final String APPLICANT_TYPE = "APPLICANT_TYPE";
	public static final String LTL_BILLING_CUSTS = "LTL_BILLING_CUSTS";
	public static final String TCH_CATEGORY = "TCH_CATEGORY";
	public static final String LTL_CUSTOMERS = "LTL_CUSTOMERS";
	/**
	 * Both summary formats place SUMMARY differently in the value than in the name:
	 * STOPSUMMARYFORMAT and SUMMARYBILLFORMAT.
	 */
	public static final String STOP_SUMMARY_FORMAT = "STOPSUMMARYFORMAT";
	public static final String SUMM_BILL_FORMAT = "SUMMARYBILLFORMAT";
	public static final String PACKET = "PACKET";
	public static final String EDI_CBP_HTS = "EDI_CBP_HTS";
	public static final String RECRUITING_PROFILE = "RECRUITING_PROFILE";
	public static final String CUSTOMER_CATEGORY = "CUSTOMER_CATEGORY";
	public static final String OPPORTUNITIES = "OPPORTUNITIES";
	public static final String MARKET_ACTIVITY = "MARKET_ACTIVITY";
	public static final String PROSPECT_TYPE = "PROSPECT_TYPE";
	public static final String LTL_TERM_ASSIGN = "LTL_TERM_ASSIGN";
	public static final String OFFER_SOURCE = "OFFER_SOURCE";
	public static final String BRK_QUAL_PROFILE = "BRK_QUAL_PROFILE";
	public static final String BRK_QUAL_ITEM = "BRK_QUAL_ITEM";
	/**
	 * Both planning profiles take values ending in _PLANNING, and the broker one spells BROKERAGE
	 * in full.
	 */
	public static final String MANIFEST_PLAN_PROFILE = "MANIFEST_PLANNING";
	public static final String BROKER_PLAN_PROFILE = "BROKERAGE_PLANNING";
	public static final String LTL_PRINTER_REGION = "LTL_PRINTER_REGION";
	public static final String LTL_PRINTER_CODE = "LTL_PRINTER_CODE";
	/**
	 * The value is the short AP_SC_PROFILE.
	 */
	public static final String APPOINTMENT_SCHEDULE_PROFILE = "AP_SC_PROFILE";
	public static final String LTL_FIELD_NAME = "LTL_FIELD_NAME";
	public static final String LTL_TABLE_ALIAS = "LTL_TABLE_ALIAS";
	public static final String MOTOR_ACCIDENT = "MOTOR_ACCIDENT";
	public static final String VIOLATION = "VIOLATION";
	/**
	 * The value is ORDHISTTYPE.
	 */
	public static final String ORDER_HIST_TYPE = "ORDHISTTYPE";
	public static final String LOADUNLOAD = "LOADUNLOAD";
	public static final String TIERED_CHARGE = "TIERED_CHARGE";
	public static final String TIERED_STOP = "TIERED_STOP";	
	public static final String KPI_DEFINITION = "KPI_DEFINITION";
	public static final String KPI_GROUP = "KPI_GROUP";
	/**
	 * BONUS_CODE and ACTIVE_BONUS_CODE above are two different values.
	 */
	public static final String BONUS_CODE = "BONUS_CODE";
	public static final String KPI_TEMPLATE = "KPI_TEMPLATE";
	public static final String KPI_TEMPLATE_GROUP = "KPI_TEMPLATE_GROUP";
	public static final String PAYEE_ACTIVE = "PAYEE_ACTIVE";
	public static final String BI_THEME = "BI_THEME";
	public static final String BI_MEASURE = "BI_MEASURE";
	public static final String BI_OBJECTIVE = "BI_OBJECTIVE";
	/**
	 * The value adds a _TYPE suffix: PERSONAL_ACC_TYPE.
	 */
	public static final String PERSONAL_ACC = "PERSONAL_ACC_TYPE";
	public static final String FILEIMPORT_PROFILE = "FILEIMPORT_PROFILE";
	/**
	 * Plural name, singular value with no underscore: DELAYCODE.
	 */
	public static final String DELAY_CODES = "DELAYCODE";
	public static final String CALL_LIST = "CALL_LIST";
	public static final String INSTRUCTOR = "INSTRUCTOR";
	public static final String SALES_STATUS = "SALES_STATUS";
	/**
	 * LOC_CATEGORY and CONFIRM_TEMPLATE carry the long forms LOCATION_CATEGORY and
	 * CONFIRMATIONTEMPLATE as values.
	 */
	public static final String LOC_CATEGORY = "LOCATION_CATEGORY";
	public static final String CONFIRM_TEMPLATE = "CONFIRMATIONTEMPLATE";
	public static final String ORIENTATION_LOC = "ORIENTATION_LOC";
	public static final String INSPECTION = "INSPECTION";
	public static final String CHECK_CALL_SCHED = "CHECK_CALL_SCHED";
	/**
	 * The value is the shorter STAT_ACCT.
	 */
	public static final String STATISTICAL_ACCT = "STAT_ACCT";
	public static final String SAFETY_CODES = "SAFETY_CODES";
	/**
	 * These three values share nothing with their names: DATA_FILE_IMPORT, DATABASE_FIELDS and
	 * DRIVERFACTS.
	 */
	public static final String IMPORT_PROFILE = "DATA_FILE_IMPORT";
	public static final String FIELD_NAMES = "DATABASE_FIELDS";
	public static final String TABLE_NAMES = "DRIVERFACTS";
	/**
	 * CLOSER and CLOSER_ONLY are two distinct kinds.
	 */
	public static final String CLOSER = "CLOSER";
	public static final String CLOSER_ONLY = "CLOSER_ONLY";
	public static final String CONTAINER_TYPE = "CONTAINER_TYPE";
	public static final String DRIVER_RATING = "DRIVER_RATING";
	public static final String EQUIPMENT_MATCH = "EQUIPMENT_MATCH";
	public static final String EQUIPMENT_TYPES = "EQUIPMENT_TYPES";
	public static final String FACTORING_ID = "FACTORING_ID";
	/**
	 * The value spells OFFICE in full and joins CHECKFORMAT without an underscore.
	 */
	public static final String OFFC_CHKFORMAT = "OFFICE_CHECKFORMAT";
	public static final String SALES_MANAGER = "SALES_MANAGER";
	/**
	 * A separate value from both TRACTOR_FLEET_ALL and TRACTOR.
	 */
	public static final String TRACTOR_ALL = "TRACTOR_ALL";
	
}
