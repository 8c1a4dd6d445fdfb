/*
 * Converts between wire strings and app values: RFC 3339 date strings to and from UTC DateTime,
 * and lowercase device-type names to and from DeviceType. Each method passes a null input through
 * as null. A card-type name that no switch case matches also comes back as null.
 */
package app.convert;

import androidx.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

import app.util3.DateFileUtil;
import device.DeviceType;

/**
 * Converts dates and device types to and from their string forms.
 */

public final class DateCardConverter
{
  /**
   * Parses the string and converts it to UTC, keeping the instant.
   */
  @Nullable
  public final DateTime parseDate(@Nullable String dateStr)
  {
    DateTime date = null;
    // Null and empty strings skip parsing and return null. A null result from DateFileUtil also
    // gives null.
    if (dateStr != null && !dateStr.isEmpty())
    {
      DateTime jodaTime = DateFileUtil.parseRfc3339(dateStr);
      if (jodaTime != null)
      {
        // Keeps the instant and changes the zone, so 10:00 at +02:00 becomes 08:00 UTC.
        date = jodaTime.withZone(DateTimeZone.UTC);
      }
    }

    return date;
  }

  @Nullable
  public final DeviceType parseCardType(@Nullable String cardTypeStr)
  {
    DeviceType cardType = null;
    if (cardTypeStr != null)
    {
      // Matching is case-sensitive: "Card" or " card" matches no case and returns null.
      switch (cardTypeStr)
      {
        case "tripod":
          cardType = DeviceType.TRIPOD;
          break;
        case "card":
          cardType = DeviceType.CARD;
          break;
        case "kdm":
          cardType = DeviceType.KDM;
          break;
        case "sakura_one":
          cardType = DeviceType.SAKURA_ONE;
          break;
        case "triangle":
          cardType = DeviceType.TRIANGLE;
          break;
        case "unspecified":
          cardType = DeviceType.UNSPECIFIED;
          break;
      }
    }
    return cardType;
  }

  @Nullable
  public final String formatCardType(@Nullable DeviceType cardType)
  {
    // Returns early because a switch on a null enum would throw NullPointerException.
    if (cardType == null) return null;

    String cardTypeStr = null;
    // Each name here mirrors a case in parseCardType, so a value formatted here parses back to the
    // same constant. A DeviceType constant not listed here formats as null.
    switch (cardType)
    {
      case TRIPOD:
        cardTypeStr = "tripod";
        break;
      case CARD:
        cardTypeStr = "card";
        break;
      case KDM:
        cardTypeStr = "kdm";
        break;
      case SAKURA_ONE:
        cardTypeStr = "sakura_one";
        break;
      case TRIANGLE:
        cardTypeStr = "triangle";
        break;
      case UNSPECIFIED:
        cardTypeStr = "unspecified";
        break;
    }

    return cardTypeStr;
  }

  @Nullable
  public final String formatDate(@Nullable DateTime date)
  {
    // Like parseDate, this converts the instant: 12:00+02:00 prints as 10:00:00Z. Milliseconds
    // are dropped.
    return date != null ? DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")
                                        .withZone(DateTimeZone.UTC)
                                        .print(date)
                        : null;
  }
}
