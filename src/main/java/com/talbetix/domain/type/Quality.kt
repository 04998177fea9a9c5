package com.talbetix.domain.type

/** AUTO stands for every stream; the others for one quality each. */
enum class Quality {
    AUTO,
    FHD,
    HD,
    SDP,
    SD
}
