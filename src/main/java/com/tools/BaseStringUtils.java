/*
 * Abstract subclass of Commons Lang StringUtils that adds no members of its own.
 */
package com.tools;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseStringUtils extends StringUtils {
}
