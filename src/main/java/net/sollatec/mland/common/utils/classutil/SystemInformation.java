/*
 * Declares an empty class with no fields or methods.
 */
package net.sollatec.mland.common.utils.classutil;

public class SystemInformation {
}
