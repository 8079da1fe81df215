/* Stand-in for the IDE host: where a JSON schema comes from. */
package com.jetbrains.jsonSchema.extension;

public enum SchemaType {
  schema, userSchema, remoteSchema, embeddedSchema
}
