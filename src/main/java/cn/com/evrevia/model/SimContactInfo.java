/*
 * A Serializable contact with a name, a number, an id and a single-character sort key, ordered by
 * that key alone.
 */
package cn.com.evrevia.model;

import java.io.Serializable;

public class SimContactInfo implements Serializable, Comparable<SimContactInfo> {
  public String name;
  public String number;
  public int contact_id;
  public char sort_key;

  public SimContactInfo() {
    super();
  }

  public SimContactInfo(String name, String number, int contact_id, char sort_key) {
    super();
    this.name = name;
    this.number = number;
    this.contact_id = contact_id;
    this.sort_key = sort_key;
  }

  /**
   * Compares raw char values, so 'Z' (90) sorts before 'a' (97); equal keys return 0 whatever the
   * names are, so a stable sort keeps those entries in their input order.
   */
  @Override
  public int compareTo(SimContactInfo another) {
    char s1 = this.sort_key;
    char s2 = another.sort_key;
    if (s1 < s2) {
      return -1;
    } else if (s1 > s2) {
      return 1;
    } else {
      return 0;
    }
  }
}
