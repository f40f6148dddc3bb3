/*
 * Groups a project's name, folder, mutation count, samples, and processing and reprocessing file
 * lists. The constructor stores the given list references without copying them, so the fields are
 * final but the lists can still be changed through other references.
 */
package edu.valvatra.chemengr.pdl.imune;

import java.util.List;

class Project {
    final String name;
    final String folder;
    final int mutations;
    final List<PySample> samples;
    final List<PyNgsFile> processFiles;
    final List<PyReprocessFile> reprocessFiles;

    Project(String name, String folder, int mutations, List<PySample> samples, List<PyNgsFile> processFiles, List<PyReprocessFile> reprocessFiles) {
        this.name = name;
        this.folder = folder;
        this.mutations = mutations;
        this.samples = samples;
        this.processFiles = processFiles;
        this.reprocessFiles = reprocessFiles;
    }
}
