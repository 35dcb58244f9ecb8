package com.melvevex.campaignhtml;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * Used for controlling the JSON generated from Campaign POJOs.
 */
public class CustomCampaignSerializer extends JsonSerializer<String> {
    /**
     * Delegates to writeString so a subclass can change how strings are written without overriding
     * serialize.
     */
    @Override
    public void serialize(String aText, JsonGenerator aJsonGenerator, SerializerProvider aSerializerProvider) throws IOException {
        writeString(aText, aJsonGenerator, aSerializerProvider);
    }

    /**
     * Writes the String.
     * @param aText The text to write.
     * @param aJsonGenerator The generator to write it to.
     * @param aSerializerProvider The provider of serializers.
     */
    public void writeString(String aText, JsonGenerator aJsonGenerator, SerializerProvider aSerializerProvider) throws IOException {
        // The text is written unchanged as a JSON string.
        aJsonGenerator.writeString(aText);
    }
}
