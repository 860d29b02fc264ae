/*
 * Fixes the NumberChecks rules. A number takes an optional sign and digits on both sides of any
 * dot, and a multi-digit integer part may not start with zero. Commas and null are refused.
 * isInteger refuses any fraction and the empty string.
 */
package com.welritor.rhealth.library.util2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The number rule that the measuring and bill screens use to accept a typed or stored value. */
public class NumberChecksTest {

    @Test
    public void acceptsSignedDecimalsAndRefusesLooseForms() {
        assertTrue(NumberChecks.isNumber("120"));
        assertTrue(NumberChecks.isNumber("-0.5"));
        assertTrue(NumberChecks.isNumber("+5.60"));
        // The leading zero is refused, yet "-0.5" passes, so a lone zero before the dot is
        // allowed.
        assertFalse(NumberChecks.isNumber("01"));
        assertFalse(NumberChecks.isNumber("1."));
        assertFalse(NumberChecks.isNumber(".5"));
        assertFalse(NumberChecks.isNumber("5,6"));
        assertFalse(NumberChecks.isNumber(null));
    }

    @Test
    public void integersHaveNoFraction() {
        assertTrue(NumberChecks.isInteger("-12"));
        assertFalse(NumberChecks.isInteger("12.0"));
        assertFalse(NumberChecks.isInteger(""));
    }
}
