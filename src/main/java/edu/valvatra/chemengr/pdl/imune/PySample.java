/*
 * Holds one sample's settings, read from "Key: value" lines, and drives its sequence processing
 * through a Sample object. The constructor fills the fields, optionally inheriting settings from
 * the previous sample, builds the folder paths, then passes everything to the Sample.
 * generate_folder creates the folder tree and a details file. process_sequences runs the Sample's
 * steps in a fixed order, reporting progress through BasicPy and collecting counts into an
 * observation summary. Because that method drops the Sample at its end, it can run only once per
 * instance.
 */
package edu.valvatra.chemengr.pdl.imune;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

//######################################################################//

class PySample {

    private static final Logger logger = LogManager.getRootLogger();

    //------------------------------------------------------------------//

    private String name;
    private String project;
    private String classification;
    private String folder;
    private String subsequences;
    private int sequence_type;
    private int minimum_length;
    private int maximum_length;
    private int index;

    /**
     * Receives the fields in cpp_initialize and does the sequence work; once process_sequences
     * sets it to null, generate_label throws NullPointerException and pointer returns null.
     */
    private Sample cpp = new Sample();

    /**
     * Keyed by the first entry of each mapping pair; initialize puts "Not Specified" under every
     * key, so the details file has a value for each label even when the input gives none.
     */
    private Map<String, String> members;

    /**
     * Starts as project, classification and name from extract; process_sequences then appends
     * space-separated unique counts after each stage before handing it to BasicPy.
     */
    private String observationSummary;

    //------------------------------------------------------------------//

    PySample(List<String> raw_lines, int i, boolean uids, PySample sample) {
        // initialize must run first because it resets index to 0; the assignment below then keeps
        // i.
        this.initialize();

        index = i;

        if (!uids) this.load(raw_lines);
        else {
            // The previous sample is copied before extract, so any setting given in these lines
            // overrides the inherited value.
            if (sample != null) this.copy(sample);
            this.extract(raw_lines);
            this.validate();
        }

        // The flag decides whether the minimum and maximum lengths are also passed to the Sample.
        this.cpp_initialize(uids ? 1 : 0);
    }

    //------------------------------------------------------------------//

    private String[][] mapping() {
        // Pairs of internal key and the label used both in input lines and in the details file;
        // this order is the order generate_folder writes them.
        String[][] label_map = {{"library", "Peptide Display Library"},
                                {"method", "Selection Method"},
                                {"who_experiment", "Who Performed the Selection"},
                                {"sequencer", "NG Sequencing System"},
                                {"date_experiment", "Date of NGS Completion"},
                                {"who_IMUNE", "Who Processed the Samples in IMUNE"},
                                {"date_IMUNE", "Date of IMUNE Processing"},
                                {"comments", "Additional Comments"}};
        return label_map;
    }

    private Map<String, String> translations() {
        String[][] label_map = this.mapping();

        Map<String, String> ts = new LinkedHashMap<String, String>();

        // Lowercased labels let extract match keys regardless of case, e.g. "SELECTION METHOD" and
        // "Selection Method" both map to "method".
        for (String[] label : label_map) ts.put(label[1].toLowerCase(), label[0]);

        return ts;
    }

    private void initialize() {
        this.members = new HashMap<>();
        for (String[] label : this.mapping()) members.put(label[0], "Not Specified");

        this.name = "";
        this.project = "";
        this.classification = "";
        this.folder = "";
        this.subsequences = "";
        this.sequence_type = 0;
        this.minimum_length = 0;
        this.maximum_length = 0;

        this.index = 0;
    }

    private void generate_folder_string() {
        // Each path ends with a separator so names can be appended directly, e.g. project "P",
        // classification "C", name "S" give Samples/P/C/S/ and Samples/P/C/S/Subsequences/ on a
        // '/' system.
        this.folder = Paths.get("Samples", this.project, this.classification, this.name).toString() + File.separator;
        this.subsequences =Paths.get(this.folder, "Subsequences").toString() + File.separator;
    }

    private void load(List<String> raw_lines) {
    }

    private void copy(PySample sample) {
        this.project = sample.project;
        this.classification = sample.classification;
        this.sequence_type = sample.sequence_type;
        this.minimum_length = sample.minimum_length;
        this.maximum_length = sample.maximum_length;

        // name is not copied, so each sample's lines must supply their own name.
        this.members.putAll(sample.members);
    }

    private void extract(List<String> raw_lines) {
        Map<String, String> ts = this.translations();

        for (String raw_line : raw_lines) {
            // Splitting at the first colon only keeps later colons in the value, e.g. "Additional
            // Comments: run 2: repeat" stores "run 2: repeat" after trimming.
            String[] splits = raw_line.split(":", 2);
            String var = splits[0].toLowerCase();

            // Spaces become underscores in the three values that form folder paths, so "My
            // Project" becomes "My_Project"; lines matching no key are ignored, and a non-numeric
            // length makes Integer.valueOf throw NumberFormatException out of the constructor.
            if (var.equals("name")) this.name = splits[1].trim().replace(' ', '_');
            else if (var.equals("project")) this.project = splits[1].trim().replace(' ', '_');
            else if (var.equals("classification")) this.classification = splits[1].trim().replace(' ', '_');
            else if (var.equals("sequence type")) this.sequence_type = BasicPy.integer_sequence_type(splits[1].trim());
            else if (var.equals("minimum sequence length")) this.minimum_length = Integer.valueOf(splits[1].trim());
            else if (var.equals("maximum sequence length")) this.maximum_length = Integer.valueOf(splits[1].trim());
            else if (ts.containsKey(var)) this.members.put(ts.get(var), splits[1].trim());
        }

        this.observationSummary = this.project + " " + this.classification + " " + this.name + " ";
    }

    private void validate() {
        // The folder strings depend on name, project and classification, so they are built only
        // after extract has set them.
        this.generate_folder_string();
    }
    
    //------------------------------------------------------------------//
    
    String generate_label() {
        return this.cpp.generate_label();
    }

    private void cpp_initialize(int uids) {
        this.cpp.assign(this.project, this.classification, this.name, this.folder, this.subsequences, this.sequence_type, this.index);
        if (uids != 0) this.cpp.assign_lengths(this.minimum_length, this.maximum_length);
    }

    Sample pointer() {
        return this.cpp;
    }
    
    void generate_folder() {
        Path folder = Paths.get(this.subsequences);

        try {
            // A failure is only logged and execution continues, so the details write below may
            // then fail too.
            Files.createDirectories(folder);
        } catch (IOException e) {
            logger.error("Trying to make folders ({}).", folder);
            logger.catching(e);
        }

        String contents;
        String file = this.name + "_Details.txt";
        // The details file goes in the parent of Subsequences, which is the sample folder itself,
        // e.g. Samples/P/C/S/S_Details.txt.
        String details_path = folder.getParent().toString() + File.separator + file;
        Path details = Paths.get(details_path);

        // An existing details file is left untouched, so rerunning never overwrites earlier
        // details.
        if (!Files.exists(details)) {
            contents = "Name: " + this.name + "\n";
            contents += "Project: " + this.project + "\n";
            contents += "Classification: " + this.classification + "\n";
            contents += "Sequence Type: ";
            contents += BasicPy.string_sequence_type(this.sequence_type) + "\n";
            contents += "Minimum Sequence Length: " + this.minimum_length;
            contents += "\nMaximum Sequence Length: " + this.maximum_length;
            contents += "\n";
            for (String[] label : this.mapping()) {
                contents += label[1] + ": " + this.members.get(label[0]) + "\n";
            }
            BasicPy.writeToFile(details_path, contents, false);
        }
    }

    String getName() {
        return this.name;
    }

    String getProject() {
        return this.project;
    }

    String getClassification() {
        return this.classification;
    }

    String getFolder() {
        return this.folder;
    }
    
    int getMinimumLength() {
        return this.minimum_length;
    }

    //------------------------------------------------------------------//

    String process_sequences(BasicPy basics, List<String> sequence_files, int mutations, int max_nthreads) {
        String key = "Sample " + this.generate_label() + " sequence processing";
        // lines_key keeps the exact start line so that the two-argument summary_update near the
        // end can pair it with the completed line.
        String lines_key = key + " started" + BasicPy.get_date_and_time();
        basics.summary_update(this.generate_label() + " sequence processing started" + BasicPy.get_date_and_time());
        basics.summary_update(this.generate_label() + " loading sequences started" + BasicPy.get_date_and_time());

        List<String> file_list = new ArrayList<>();
        for (String name : sequence_files) {
            file_list.add(name);
        }
        this.cpp.step1_collect_sequences(file_list);
        basics.summary_update(this.end_lines(this.generate_label() + " loading sequences"));
        // After each stage the current unique count is appended to the summary.
        this.observationSummary += this.cpp.getObservations(this.cpp.getMinLength(), 1) + " ";
 
        basics.summary_update(this.generate_label() + " combining identical sequences started" + BasicPy.get_date_and_time());
        this.step2(max_nthreads);
        basics.summary_update(this.end_lines(this.generate_label() + " combining identical sequences"));
        this.observationSummary += this.cpp.getObservations(this.cpp.getMinLength(), 1) + " ";

        String letters = BasicPy.get_letters(this.sequence_type, true);
        int previous_unique = 0;
        int previous_total = 0;
        int current_unique = this.cpp.getObservations(this.cpp.getMinLength(), 1);
        int current_total = this.cpp.getObservations(this.cpp.getMinLength(), 0);
        int count = 0;
        // Mutant merging repeats until an iteration changes neither the unique nor the total
        // count. Because the previous counts start at 0, it runs at least once unless both counts
        // are already 0; it is skipped entirely when mutations is 0 or less. E.g. counts 500/900,
        // then 420/900, then 420/900 give two iterations.
        while ((previous_unique != current_unique || previous_total != current_total) && mutations > 0) {
            previous_unique = current_unique;
            previous_total = current_total;
            count++;
            logger.debug("{} iteration {} of identifying mutant sequences started", this.generate_label(), count);
            basics.summary_update(this.generate_label() + " iteration " + count + " of identifying mutant sequences started" + BasicPy.get_date_and_time());
            this.cpp.step3_find_mutant_sequences(letters, mutations);
            basics.summary_update(this.end_lines(this.generate_label() + " iteration " + count));

            current_unique = this.cpp.getObservations(this.minimum_length, 1);
            current_total = this.cpp.getObservations(this.minimum_length, 0);
        }
        this.observationSummary += this.cpp.getObservations(this.cpp.getMinLength(), 1) + " ";

        // Only sequence type 1 goes through stop codon removal, and only then are the final unique
        // and total counts appended.
        if (this.sequence_type == 1) {
            basics.summary_update(this.generate_label() + " removing sequences with stop codons started" + BasicPy.get_date_and_time());
            this.cpp.step4_remove_stop_codons();
            basics.summary_update(this.end_lines(this.generate_label() + " removing sequences with stop codons"));
            this.observationSummary += this.cpp.getObservations(this.cpp.getMinLength(), 1) + " ";
            this.observationSummary += this.cpp.getObservations(this.cpp.getMinLength(), 0);
        }
        basics.observationSummaryUpdate(this.observationSummary);

        basics.summary_update(this.generate_label() + " outputting statistics started" + BasicPy.get_date_and_time());
        this.cpp.step5_file_generation();
        basics.summary_update(this.generate_label() + " outputting statistics ended" + BasicPy.get_date_and_time());

        basics.summary_update(this.generate_label() + " outputting the subsequence files started" + BasicPy.get_date_and_time());
        this.step6(max_nthreads);
        basics.summary_update(this.generate_label() + " outputting the subsequence files ended" + BasicPy.get_date_and_time());

        // Later steps use the other letter set from get_letters, selected by false instead of
        // true.
        letters = BasicPy.get_letters(this.sequence_type, false);

        basics.summary_update(this.generate_label() + " outputting the unique sequence list started" + BasicPy.get_date_and_time());
        this.cpp.step7_make_sequence_list(letters);
        basics.summary_update(this.generate_label() + " outputting the unique sequence list ended" + BasicPy.get_date_and_time());

        // The input sequence files are deleted after processing; a file that cannot be deleted is
        // skipped silently.
        for (String sequence_file : sequence_files) {
            try {
                Files.delete(Paths.get(sequence_file));
            } catch (IOException e) {
                // This is deliberately empty.
            }
        }

        key += " completed" + BasicPy.get_date_and_time();
        basics.summary_update(lines_key, key);
        // Dropping the Sample after the run means this method cannot be called again on the same
        // instance.
        this.cpp = null;
        return "success";
    }

    /**
     * Returns the stage's "ended" line and a count line such as "420 unique and 900 total
     * sequences", both taken at the Sample's minimum length.
     */
    private String[] end_lines(String key) {
        int minimum = this.cpp.getMinLength();

        String[] lines = new String[2];

        lines[0] = key + " ended" + BasicPy.get_date_and_time();
        lines[1] = this.cpp.getObservations(minimum, 1) + " unique and ";
        lines[1] += this.cpp.getObservations(minimum, 0) + " total sequences";

        return lines;
    }

    private void step2(int max_nthreads) {
        String letters = BasicPy.get_letters(this.sequence_type, true);

        // Runs the unique-sequence search once per letter position, so a 20-letter set gives 20
        // calls.
        for (int position = 0; position < letters.length(); position++) {
            this.cpp.step2_find_unique_sequences(position, letters);
            logger.debug("Completed step2_find_unique_sequences for sample {} and char {}", this.generate_label(), letters.charAt(position));
        }

        // Counting runs only after every letter has been processed.
        this.cpp.count_sequences();
    }
    
    private void step6(int max_nthreads) {
        String letters = BasicPy.get_letters(this.sequence_type, false);
        int dimensionality = letters.length();

        for (int d = 0; d < dimensionality; d++) {
            this.cpp.step6_make_subsequence_lists(letters.charAt(d), letters);
            logger.debug("Completed step6_make_subsequence_lists for sample {} and char {}", this.generate_label(), letters.charAt(d));
        }
    }

}

//######################################################################//
