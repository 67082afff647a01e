package com.pelmevex.android.workflow;

import com.pelmevex.android.adsourceproviders.EncodedKeyValues;

/**
 * DFP key-value targeting: "key=value;key=value", with the characters DFP does not
 * allow in keys and values (" ' = ! + # * ~ ; ^ ( ) < > [ ] , &) turned into '_'.
 */
public class DfpEncodeQuery extends EncodedKeyValues {

    public DfpEncodeQuery() {
        super("", ";", "=", new CharacterMapper("\"'=!+#*~;^()<>[],&", "_"));
    }
}
