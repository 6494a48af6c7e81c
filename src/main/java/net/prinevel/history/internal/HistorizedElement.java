package net.prinevel.history.internal;

import java.io.IOException;

import net.prinevel.engine.AttributeQuery;
import net.prinevel.engine.ChronoDisplay;
import net.prinevel.engine.ChronoException;
import net.prinevel.format.NumberSystem;
import net.prinevel.format.TextElement;

/**
 * <p>For internal use only. </p>
 */
public interface HistorizedElement
    extends TextElement<Integer> {

    //~ Methoden ----------------------------------------------------------

    void print(
        ChronoDisplay context,
        Appendable buffer,
        AttributeQuery attributes,
        NumberSystem numFlag,
        char zeroDigit,
        int minDigits,
        int maxDigits
    ) throws IOException, ChronoException;

}
