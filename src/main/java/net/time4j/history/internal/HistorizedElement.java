package net.time4j.history.internal;

import java.io.IOException;

import net.time4j.engine.AttributeQuery;
import net.time4j.engine.ChronoDisplay;
import net.time4j.engine.ChronoException;
import net.time4j.format.NumberSystem;
import net.time4j.format.TextElement;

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
