package ws.norrifen.rsaeljwal.util;

/**
 * One phone number of a contact with its kind ("Home", "Mobile", "Work", "Other", "Main"), as
 * offered when a contact has several numbers.
 */
public class SelectContactBean {
	private String mobile_number;
	private String mobile_type;

	public String getMobile_number() {
		return mobile_number;
	}

	public void setMobile_number(String mobile_number) {
		this.mobile_number = mobile_number;
	}

	public String getMobile_type() {
		return mobile_type;
	}

	public void setMobile_type(String mobile_type) {
		this.mobile_type = mobile_type;
	}
}
