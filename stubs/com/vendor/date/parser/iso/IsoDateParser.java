// Stand-in for the vendor's ISO-8601 date parser, handing on to java.time.
package com.vendor.date.parser.iso;

import java.text.ParseException;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.util.Date;

public final class IsoDateParser {
   // Date 'T' time (optional fraction), then an offset: Z, +HH:MM or +HHMM.
   private static final DateTimeFormatter DATE_TIME = new DateTimeFormatterBuilder()
         .append(DateTimeFormatter.ISO_LOCAL_DATE)
         .appendLiteral('T')
         .append(DateTimeFormatter.ISO_LOCAL_TIME)
         .optionalStart().appendOffset("+HH:MM", "Z").optionalEnd()
         .optionalStart().appendOffset("+HHMM", "Z").optionalEnd()
         .toFormatter();

   private IsoDateParser() {
   }

   /** Parses an ISO-8601 date-time with offset, or a plain date (midnight UTC). */
   public static Date parse(String text) throws ParseException {
      if (text == null) {
         throw new ParseException("No date given", 0);
      }
      try {
         if (text.indexOf('T') < 0) {
            LocalDate date = LocalDate.parse(text, DateTimeFormatter.ISO_LOCAL_DATE);
            return Date.from(date.atStartOfDay(ZoneOffset.UTC).toInstant());
         }
         return Date.from(OffsetDateTime.parse(text, DATE_TIME).toInstant());
      } catch (DateTimeParseException e) {
         ParseException pe = new ParseException("Not an ISO-8601 date: " + text, e.getErrorIndex());
         pe.initCause(e);
         throw pe;
      } catch (DateTimeException e) {
         ParseException pe = new ParseException("Not an ISO-8601 date: " + text, 0);
         pe.initCause(e);
         throw pe;
      }
   }
}
