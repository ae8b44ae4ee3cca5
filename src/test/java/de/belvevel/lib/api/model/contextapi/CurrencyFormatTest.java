/*
 * Checks CurrencyFormat's output for grouped thousands, symbol placement and two-digit decimals,
 * using a euro format with the symbol after the amount and a pound format with it before.
 */
package de.belvevel.lib.api.model.contextapi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CurrencyFormatTest {
    /**
     * From the expected outputs: the euro format writes "," as the decimal and "." as the
     * thousands separator with the symbol last, and the pound format the reverse with the symbol
     * first.
     */
    private final CurrencyFormat euro = new CurrencyFormat("EUR", "€", ",", ".", true);
    private final CurrencyFormat pound = new CurrencyFormat("GBP", "£", ".", ",", false);

    @Test
    public void groupsThousandsAndPlacesTheSymbol() {
        // 1234567.89 becomes 1.234.567,89 €: groups of three from the right, then the decimal
        // comma.
        assertEquals("1.234.567,89 €", euro.format("1234567.89"));
        assertEquals("£ 1,234.89", pound.format("1234.89"));
        // A whole amount with no decimal point gets no decimals and no grouping below 1000.
        assertEquals("999 €", euro.format("999"));
    }

    @Test
    public void padsASingleDecimalDigit() {
        // A single decimal digit is padded: 12.5 becomes 12,50 and 12.0 becomes 12,00.
        assertEquals("12,50 €", euro.format("12.5"));
        assertEquals("12,00 €", euro.format("12.0"));
    }
}
