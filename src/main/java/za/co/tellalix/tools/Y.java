/*
 * Declares an empty public class with no declared members.
 */
package za.co.tellalix.tools;

public class Y {
}
