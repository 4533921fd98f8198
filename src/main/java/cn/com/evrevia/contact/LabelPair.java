/*
 * Links an integer type key to a label string and a second value string, forming entries in the
 * type tables of EmailInfo and PhoneInfo2.
 */
package cn.com.evrevia.contact;

public class LabelPair {
	public int key;
	public String label;
	public String value;

	public LabelPair(int key, String label, String value) {
		super();
		this.key = key;
		this.label = label;
		this.value = value;
	}

	@Override
	public String toString() {
		return "Key2Value [key=" + key + ", value1=" + label + ", value2="
				+ value + "]";
	}
}
