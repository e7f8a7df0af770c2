package com.tortafen.inbox.ws

import kotlinx.serialization.json.Json

/** Reads inbox messages; keys the SDK does not know are skipped. */
internal val format = Json { ignoreUnknownKeys = true }
