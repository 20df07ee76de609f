/*
 * Shipping address record with recipient, phone, region names and detailed address. It is
 * Serializable so it can travel in an Intent extra, which is how EditAdressActivity receives it
 * under "item".
 */
package com.veltezo.aiyi_android.sign_in;

import java.io.Serializable;

/**
 * 收货地址(addrList)
 */
public class AddressModel implements Serializable {

	/**
	 * Fixed version id, so serialized forms keep matching this class when it changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Sent back as the "id" parameter when the address is updated.
	 */
	private String id;
	private int isDefault;// 1 默认地址，0 否
	private String userName;
	private String userPhone;
	private String province;
	private String city;
	private String country;// 区县
	private String street;
	private String address;// 详细地址

	public String getId() {
		return id;
	}

	public int getIsDefault() {
		return isDefault;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getStreet() {
		return street;
	}

	public String getAddress() {
		return address;
	}
}
