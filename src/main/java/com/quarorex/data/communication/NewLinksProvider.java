package com.quarorex.data.communication;

import java.util.Locale;

/**
 * Every link is baseLink (or the system property quarorex.server where it is set) plus the device
 * language plus a path, so the same call gives different
 * URLs per locale. With Polish as the default language, for example,
 * linkForPrescriptionInitialSend ends in /api/pl/rx.
 */
public class NewLinksProvider {
    public static final String baseLink = "https://api.service.example/api/";

	public static String baseLinkWithLocales() {

		// The language is read on every call, so a locale change applies to the next request.
		return System.getProperty("quarorex.server", baseLink) + Locale.getDefault().getLanguage() + "/";
	}

	public static String linkForPrescriptionInitialSend() {

		return baseLinkWithLocales() + "rx";
	}

	public static String linkForRegisterIdPostSend(String registerId) {
		return baseLinkWithLocales() + "user/token/" + registerId;
	}

	public static String linkForExistingPrescription(String prescriptionCode) {

		// Builds the same URL as linkToModifyExistingPrescription.
		return linkForPrescriptionInitialSend() + "/" + prescriptionCode;
	}

	/** here we give a code of prescription and we observe a prescription */
	public static String linkForMonitorExistingPrescription(
			String prescriptionCode) {
		return baseLinkWithLocales() + "monitor/" + prescriptionCode;
	}

	public static String linkForLog(String prescriptionCode) {

		return baseLinkWithLocales() + "log/" + prescriptionCode;

	}

	/**
	 * Same URL as the monitor link. Only the HTTP method tells unsubscribe (DELETE) apart from
	 * lookup (GET).
	 */
	public static String linkForUnsubscribePrescription(String prescriptionCode) {
		return baseLinkWithLocales() + "monitor/" + prescriptionCode;
	}

	public static String linkForUnsubsribe(String codeOfItem) {
		return baseLinkWithLocales() + "monitor/" + codeOfItem;
	}

	/**
	 * Same URL as linkToGetPrescriptionCompliance. Setting and reading differ only by method.
	 */
	public static String linkForSettingAlertLvlForPrescr(String prescriptionCode) {
		return baseLinkWithLocales() + "compliance/" + prescriptionCode;
	}

    public static String linkForSettingUserInformation() {
        return baseLinkWithLocales() + "user";
    }

    public static String linkForSyncUserPrescriptions() {
        return baseLinkWithLocales() + "sync/rx";
    }

    public static String linkForSyncUserVisits() {
        return baseLinkWithLocales() + "sync/visit";
    }

    public static String linkForSyncUserDiag() {
        return baseLinkWithLocales() + "sync/diag";
    }

    public static String linkForSyncMonitorPrescriptions() {
        return baseLinkWithLocales() + "sync/monitor";
    }

	public static String linkForMonitorOnlyVisit(String visitCode) {
		return baseLinkWithLocales() + "visit/" + visitCode;
	}

	/** here we give a code of prescription and we observe a prescription */
	public static String linkForMonitorAndDescription(String code) {
		return linkForMonitorExistingPrescription(code);
	}

	public static String linkForVisitationInitialSend() {
		return baseLinkWithLocales() + "visit";
	}

	public static String linkForExaminationInitialSend() {
		return baseLinkWithLocales() + "diag";
	}

	public static String linkToGetPrescriptionCompliance(String code) {
		return baseLinkWithLocales() + "compliance/" + code;
	}

    public static String linkToModifyExistingPrescription(String code) {
        return linkForPrescriptionInitialSend() + "/" + code;
    }

    public static String linkToModifyExistingVisit(String code) {
        return linkForVisitationInitialSend() + "/" + code;
    }

    public static String linkToModifyExistingExamination(String code) {
        return linkForExaminationInitialSend() + "/" + code;
    }

    public static String linkForUpdateAPNSToken() {
        return baseLinkWithLocales() + "notifications";
    }

}
