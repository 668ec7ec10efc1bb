package com.zalnelia.bluestack.internal.config;

import androidx.datastore.core.CorruptionException;
import androidx.datastore.core.Serializer;

import java.io.InputStream;
import java.io.OutputStream;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.io.ByteStreamsKt;
import kotlin.text.StringsKt;

import kotlinx.serialization.SerializationException;
import kotlinx.serialization.json.Json;

public final class ConfigSerializer implements Serializer<DispatcherConfig> {
    /**
     * A single shared instance, since the serializer holds no state.
     */
    public static final ConfigSerializer INSTANCE = new ConfigSerializer();

    // Kotlin default-arguments constructor: mask 1919 leaves every parameter at its default except the list
    private static final DispatcherConfig defaultConfiguration = new DispatcherConfig(
            0,
            0,
            0,
            0,
            null,
            null,
            0,
            CollectionsKt.emptyList(),
            null,
            null,
            null,
            1919,
            null
    );

    private ConfigSerializer() {
    }

    @Override
    public DispatcherConfig getDefaultValue() {
        // Mask 1919 is 0b11101111111, which leaves only bit 7, the eighth argument (the list),
        // clear. Every call returns this same instance.
        return defaultConfiguration;
    }

    @Override
    public Object readFrom(InputStream inputStream, Continuation<? super DispatcherConfig> continuation) {
        try {
            // Reads the whole stream into memory and decodes it as UTF-8, matching what writeTo
            // produces.
            String jsonString = StringsKt.decodeToString(ByteStreamsKt.readBytes(inputStream));
            // Runs without suspending, so the decoded value is returned directly instead of
            // through the continuation.
            return Json.Default.decodeFromString(DispatcherConfig.Companion.serializer(), jsonString);
        } catch (SerializationException e) {
            // Only malformed JSON becomes a CorruptionException, which DataStore treats as corrupt
            // data. IO errors from reading pass through unchanged.
            throw sneakyThrow(new CorruptionException("Unable to read Configuration: " + e.getMessage(), e));
        }
    }

    @Override
    public Object writeTo(DispatcherConfig configuration, OutputStream outputStream, Continuation<? super Unit> continuation) {
        try {
            String jsonString = Json.Default.encodeToString(DispatcherConfig.Companion.serializer(), configuration);
            // Encodes as UTF-8, so readFrom can decode the bytes back.
            outputStream.write(StringsKt.encodeToByteArray(jsonString));
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. IOException) without declaring them, as the Kotlin interface allows
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so no ClassCastException occurs. The method never returns; its
        // return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
