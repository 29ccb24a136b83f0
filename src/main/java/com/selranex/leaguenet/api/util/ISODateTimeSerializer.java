/*
 * Plugs into Jackson 1 as a custom serializer for Joda DateTime values, attached with
 * @JsonSerialize on the getters that need it.
 */
package com.selranex.leaguenet.api.util;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;
import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Writes a DateTime as an ISO 8601 string with its offset, e.g. "2014-04-05T18:30:00.000-05:00".
 */
public class ISODateTimeSerializer extends JsonSerializer<DateTime> {

  @Override
  public void serialize(final DateTime value, final JsonGenerator jgen, final SerializerProvider provider) throws IOException {
    // ISODateTimeFormat.dateTime prints milliseconds and the value's own zone offset, without
    // converting to UTC.
    jgen.writeString(ISODateTimeFormat.dateTime().print(value));
  }

}
