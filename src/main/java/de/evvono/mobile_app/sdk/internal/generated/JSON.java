/*
 * Builds one Gson instance with adapters for java.util.Date, java.sql.Date, OffsetDateTime and
 * LocalDate, and offers setters that change their formats. Gson keeps the registered adapter
 * objects, so a setter alters how the existing Gson reads and writes without a rebuild. Every
 * adapter writes a null value as JSON null and reads JSON null back as null. The setters return
 * this, so several can be chained after construction.
 */
package de.evvono.mobile_app.sdk.internal.generated;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.threeten.bp.LocalDate;
import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Holds the Gson instance of an ApiClient. The date adapters are registered once; the format
 * setters change the adapter in place, so they act on the existing Gson instance.
 */
public class JSON {
  /**
   * Assigned once in the constructor and never replaced, so getGson always returns the same
   * instance.
   */
  private Gson gson;
  /**
   * The adapters are fields so that the format setters reach the very objects Gson was given.
   */
  private final DateTypeAdapter dateTypeAdapter = new DateTypeAdapter();
  private final SqlDateTypeAdapter sqlDateTypeAdapter = new SqlDateTypeAdapter();
  private final OffsetDateTimeTypeAdapter offsetDateTimeTypeAdapter = new OffsetDateTimeTypeAdapter();
  private final LocalDateTypeAdapter localDateTypeAdapter = new LocalDateTypeAdapter();

  /**
   * A plain builder without the date adapters. Model enums carry their own adapters, so error
   * bodies and models without dates parse with it alone.
   */
  public static GsonBuilder createGson() {
    return new GsonBuilder();
  }

  public JSON() {
    // registerTypeAdapter binds each adapter to its exact class only; subclasses are not covered
    // by it.
    gson = createGson()
        .registerTypeAdapter(Date.class, dateTypeAdapter)
        .registerTypeAdapter(java.sql.Date.class, sqlDateTypeAdapter)
        .registerTypeAdapter(OffsetDateTime.class, offsetDateTimeTypeAdapter)
        .registerTypeAdapter(LocalDate.class, localDateTypeAdapter)
        .create();
  }

  public Gson getGson() {
    return gson;
  }

  /**
   * Takes effect on the next OffsetDateTime read or write of this Gson. A null formatter makes the
   * next format or parse throw.
   */
  public JSON setOffsetDateTimeFormat(DateTimeFormatter dateFormat) {
    offsetDateTimeTypeAdapter.formatter = dateFormat;
    return this;
  }

  public JSON setLocalDateFormat(DateTimeFormatter dateFormat) {
    localDateTypeAdapter.formatter = dateFormat;
    return this;
  }

  /**
   * A null argument brings back the ISO default chosen in DateTypeAdapter.format().
   */
  public JSON setDateFormat(DateFormat dateFormat) {
    dateTypeAdapter.dateFormat = dateFormat;
    return this;
  }

  /**
   * A null argument brings back java.sql.Date's own yyyy-MM-dd handling.
   */
  public JSON setSqlDateFormat(DateFormat dateFormat) {
    sqlDateTypeAdapter.dateFormat = dateFormat;
    return this;
  }

  /** OffsetDateTime as ISO-8601 text with offset, e.g. 2025-01-31T10:15:30+01:00. */
  static class OffsetDateTimeTypeAdapter extends TypeAdapter<OffsetDateTime> {
    DateTimeFormatter formatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME;

    @Override
    public void write(JsonWriter out, OffsetDateTime date) throws IOException {
      if (date == null) {
        out.nullValue();
      } else {
        out.value(formatter.format(date));
      }
    }

    @Override
    public OffsetDateTime read(JsonReader in) throws IOException {
      // Peeking first is needed because nextString throws on a JSON null token.
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      }
      // Text without an offset, such as 2025-01-31T10:15:30, throws DateTimeParseException. It is
      // not wrapped in JsonParseException the way the Date adapters wrap their errors.
      return OffsetDateTime.parse(in.nextString(), formatter);
    }
  }

  /** LocalDate as ISO-8601 text, e.g. 2025-01-31. */
  static class LocalDateTypeAdapter extends TypeAdapter<LocalDate> {
    DateTimeFormatter formatter = DateTimeFormatter.ISO_LOCAL_DATE;

    @Override
    public void write(JsonWriter out, LocalDate date) throws IOException {
      if (date == null) {
        out.nullValue();
      } else {
        out.value(formatter.format(date));
      }
    }

    @Override
    public LocalDate read(JsonReader in) throws IOException {
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      }
      // A parse failure surfaces as DateTimeParseException, not JsonParseException.
      return LocalDate.parse(in.nextString(), formatter);
    }
  }

  /** java.util.Date; without a set format as ISO-8601 with milliseconds and offset. */
  static class DateTypeAdapter extends TypeAdapter<Date> {
    DateFormat dateFormat;

    private DateFormat format() {
      // Without a set format, a new SimpleDateFormat is made on every call using the JVM's default
      // time zone. For example, 2025-01-31T10:15:30.000+01:00 is written, and XXX prints Z for a
      // zero offset.
      return dateFormat != null ? dateFormat : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.ROOT);
    }

    @Override
    public void write(JsonWriter out, Date date) throws IOException {
      if (date == null) {
        out.nullValue();
      } else {
        out.value(format().format(date));
      }
    }

    @Override
    public Date read(JsonReader in) throws IOException {
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      }
      String date = in.nextString();
      try {
        // DateFormat.parse(String) reads from the start and ignores trailing text. It fails only
        // when nothing at the start matches.
        return format().parse(date);
      } catch (ParseException e) {
        throw new JsonParseException(e);
      }
    }
  }

  /** java.sql.Date; without a set format as yyyy-MM-dd. */
  static class SqlDateTypeAdapter extends TypeAdapter<java.sql.Date> {
    DateFormat dateFormat;

    @Override
    public void write(JsonWriter out, java.sql.Date date) throws IOException {
      if (date == null) {
        out.nullValue();
      } else {
        // Without a set format, toString gives yyyy-mm-dd, for example 2025-01-31.
        out.value(dateFormat != null ? dateFormat.format(date) : date.toString());
      }
    }

    @Override
    public java.sql.Date read(JsonReader in) throws IOException {
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        return null;
      }
      String date = in.nextString();
      try {
        // valueOf accepts only yyyy-[m]m-[d]d and throws IllegalArgumentException otherwise, so
        // "2025-01-31T00:00" fails. Both failure kinds become JsonParseException.
        return dateFormat != null ? new java.sql.Date(dateFormat.parse(date).getTime()) : java.sql.Date.valueOf(date);
      } catch (ParseException | IllegalArgumentException e) {
        throw new JsonParseException(e);
      }
    }
  }
}
