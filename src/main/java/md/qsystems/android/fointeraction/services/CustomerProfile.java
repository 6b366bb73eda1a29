/*
 * Holds one shared, serializable record of the customer's personal, identity, image and product
 * data, reached through a lazily created single instance; in this code only the customer id and a
 * full text dump are exposed.
 */
package md.qsystems.android.fointeraction.services;

import android.graphics.Bitmap;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.Arrays;

import md.qsystems.android.fointeraction.domain.Product;

public class CustomerProfile implements Serializable {

	private static CustomerProfile instance;
	private String shortName;
	private String fullName;
	private String birthDate;
	private String personalCode;
	private String idCardNumber;
	private String idCardIssueDate;
	private String photoGUID;
	private String avatarGUID;
	private Bitmap photo;
	private Bitmap avatar;
	private String customerId;
	private Double x;
	private Double y;
	private String[] availableServices;
	private Product[] depositList;
	private Product[] loanList;
	private JsonObject myDataResponse;

	private CustomerProfile() {

	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static CustomerProfile getInstance() {

		if (instance == null) {
			instance = new CustomerProfile();
		}

		return instance;
	}

	public String getCustomerId() {
		return customerId;
	}

	@Override
	public String toString() {
		// Lists every field; Arrays.toString prints the contents of the array fields, or null for
		// a null array, rather than array identities.
		return "CustomerProfile [shortName=" + shortName + ", fullName="
				+ fullName + ", birthDate=" + birthDate + ", personalCode="
				+ personalCode + ", idCardNumber=" + idCardNumber
				+ ", idCardIssueDate=" + idCardIssueDate + ", photoGUID="
				+ photoGUID + ", avatarGUID=" + avatarGUID + ", photo=" + photo
				+ ", avatar=" + avatar + ", customerId=" + customerId + ", x="
				+ x + ", y=" + y + ", availableServices="
				+ Arrays.toString(availableServices) + ", depositList="
				+ Arrays.toString(depositList) + ", loanList="
				+ Arrays.toString(loanList) + ", myDataResponse="
				+ myDataResponse + "]";
	}

}
