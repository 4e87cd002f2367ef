/*
 * An IOException that only carries a message, visible within this package.
 */
package com.quadalix.iQuran.util;

import java.io.IOException;

class AudioException extends IOException {

    public AudioException(String errorMessage) {
        super(errorMessage);
    }
}
