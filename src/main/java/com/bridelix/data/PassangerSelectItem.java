/*
 * Describes a passenger entry that can be selected; isChecked and setChecked read and write the
 * public selected field, and the class is Serializable.
 */
package com.bridelix.data;

import java.io.Serializable;

public class PassangerSelectItem implements Serializable {
	public String id;
	public String cardInfo;
	public String name;
	public String typeInfo;
	public String cardType;
	public String cardNumber;
	public String telephone;
	public boolean selected;
	public String men_type;

	public boolean isChecked() {
		return selected;
	}

	public void setChecked(boolean isChecked) {
		this.selected = isChecked;
	}
	
}
