/*
 * Checks that VerifyFactory picks a verifier from a datatype name, ignoring case, and that each
 * verifier applies the min, max and required settings handed over in a ParaVerifyObj through
 * setCfgValue.
 */
package com.misara.cbb.common.validator;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import org.junit.jupiter.api.Test;

class VerifyRulesTest {
    /**
     * min and max bound the value for numbers and the length for strings, as the cases below show;
     * the ratio bounds are fixed at 1 to 9. createVerify gives null for unknown types, so only
     * known datatypes may be passed in.
     */
    private static IVerify verifier(String datatype, long min, long max, boolean required) {
        ParaVerifyObj cfg = new ParaVerifyObj();
        cfg.setDatatype(datatype);
        cfg.setMin(BigInteger.valueOf(min));
        cfg.setMax(BigInteger.valueOf(max));
        cfg.setMinRatio(1);
        cfg.setMaxRatio(9);
        cfg.setRequired(required);
        IVerify verify = VerifyFactory.createVerify(datatype);
        verify.setCfgValue(cfg);
        return verify;
    }

    @Test
    void factoryDispatchesOnDatatypeAndRegisteredTypes() {
        assertInstanceOf(IntVerify.class, VerifyFactory.createVerify("num"));
        assertInstanceOf(IntVerify.class, VerifyFactory.createVerify("List<int>"));
        assertInstanceOf(IntRatioVerify.class, VerifyFactory.createVerify("intratio"));
        assertInstanceOf(IPVerify.class, VerifyFactory.createVerify("IP"));
        assertInstanceOf(NeidVerify.class, VerifyFactory.createVerify("List<Neid>"));
        assertInstanceOf(StrVerify.class, VerifyFactory.createVerify("string"));
        assertInstanceOf(DoubleVerify.class, VerifyFactory.createVerify("float"));
        assertNull(VerifyFactory.createVerify("Mac"));
        assertNull(VerifyFactory.createVerify(""));
        IVerify mac = new StrVerify();
        // The registered instance itself comes back, found as mac after being registered as Mac.
        VerifyFactory.registerVerifyType("Mac", mac);
        assertSame(mac, VerifyFactory.createVerify("mac"));
    }

    @Test
    void boundsAreInclusiveAndEmptyPassesOnlyWhenOptional() {
        IVerify number = verifier("int", 1, 10, true);
        assertTrue(number.verify("1") && number.verify("10"));
        // Both bounds are inclusive, and an empty value fails when required.
        assertFalse(number.verify("0") || number.verify("11") || number.verify("abc") || number.verify(""));
        assertTrue(verifier("int", 1, 10, false).verify(null));

        IVerify ratio = verifier("IntRatio", 0, 100, false);
        // A bare number is checked against min and max (100 passes, 101 fails), and a pair a:b
        // against the ratio bounds (0:5 and 1:10 fail); a missing side or a third part fails.
        assertTrue(ratio.verify("1:9") && ratio.verify("100") && ratio.verify(""));
        assertFalse(ratio.verify("0:5") || ratio.verify("1:10") || ratio.verify("12:") || ratio.verify("1:2:3")
                || ratio.verify("101"));

        IVerify decimal = verifier("double", 0, 5, true);
        assertTrue(decimal.verify("5.0") && decimal.verify("0"));
        assertFalse(decimal.verify("5.01") || decimal.verify("-0.1"));

        // Length bounds: "ab" is 2 and "abcde" is 5.
        IVerify text = verifier("String", 2, 4, true);
        assertTrue(text.verify("ab") && text.verify("abcd"));
        assertFalse(text.verify("a") || text.verify("abcde") || text.verify(null));

        // The bounds play no part here; IPv4 and IPv6 text pass, and a host name fails.
        IVerify ip = verifier("IP", 0, 0, true);
        assertTrue(ip.verify("192.168.1.254") && ip.verify("fe80::1"));
        assertFalse(ip.verify("256.1.1.1") || ip.verify("1.2.3") || ip.verify("host.example") || ip.verify(""));

        // A fraction or a trailing letter fails, even within the bounds.
        IVerify neid = verifier("Neid", 1, 65535, true);
        assertTrue(neid.verify("1") && neid.verify("65535"));
        assertFalse(neid.verify("0") || neid.verify("65536") || neid.verify("-1") || neid.verify("1.5")
                || neid.verify("12a"));
    }
}
