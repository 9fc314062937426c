package com.renvora.scorchcad;

import java.util.HashMap;
import java.util.Map;

class DxfDocument {

    Map namedSections = new HashMap();
    DxfSection latestSection = null;
    DxfSection currentSection = null;

    /**
     * Each call replaces the current section; earlier ones stay reachable only through
     * namedSections.
     */
    void startSection() {
        this.currentSection = new DxfSection();
        this.latestSection = this.currentSection;
    }

    void addGroup(int i, String str) {
        this.currentSection.addLine(i, str);
        // A section is registered only by a code 2 group read while it has no open inner section.
        // A repeated name replaces the earlier entry.
        if (i == 2 && this.currentSection.currentEntity == null) {
            this.namedSections.put(str, this.currentSection);
        }
    }

    void addValue(String str) {
        this.currentSection.startSection(str);
    }
}
