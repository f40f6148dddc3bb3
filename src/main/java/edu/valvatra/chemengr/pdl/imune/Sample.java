/*
 * Holds one sample's sequences, read from text files, and runs a numbered pipeline over them.
 * step1 loads the sequences, step2 merges identical ones, step3 links sequences within a mutation
 * limit and collapses each cluster into a consensus, and step4 drops sequences containing '*' for
 * sequence type 1. step5 writes character and length statistics, step6 writes subsequence tallies
 * for one starting letter, and step7 writes the final sorted list and empties memory. Merging
 * always works by marking the absorbed entries not in use and adding their totals to the surviving
 * entry. assign and then assign_lengths must run before step1, because counts is sized from the
 * length range.
 */
package edu.valvatra.chemengr.pdl.imune;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class Sample {
    private static final Logger logger = LogManager.getRootLogger();

    private String name;
    private String project;
    private String classification;
    private String folder;
    private String subsequences;
    private int sequenceType;
    private int number;
    /**
     * Indexed by character code, since getOrder values are used directly as indexes; column 0
     * holds each character's share of all positions in in-use sequences, and column 1 holds the
     * same share weighted by each sequence's total; step5 fills it.
     */
    private final double[][] percents = new double[128][2];

    private int minLength;
    private int maxLength;
    /**
     * Holds 2*N slots for N = maxLength - minLength + 1; the first half counts in-use sequences
     * per length and the second half sums their totals per length; count_sequences reuses slots 0
     * and N for overall figures.
     */
    private int[] counts;

    private final List<Sequence> sequences = new ArrayList<>();

    /**
     * Used in log messages to identify the sample.
     */
    String generate_label() {
        return project + " " + classification + " " + name;
    }

    String getName() {
        return name;
    }

    String getProject() {
        return project;
    }

    String getClassification() {
        return classification;
    }

    String getPath() {
        return folder;
    }

    String getFolder() {
        return folder;
    }

    int getSequenceType() {
        return sequenceType;
    }

    int getMinLength() {
        return minLength;
    }

    int getMaxLength() {
        return maxLength;
    }

    Sample() {
        initialize();
    }

    /**
     * sequences and percents are final, so they are cleared in place instead of replaced.
     */
    private void initialize() {
        name = "";
        project = "";
        classification = "";
        folder = "";
        subsequences = "";

        sequenceType = 0;
        number = -1;

        minLength = 0;
        maxLength = 0;
        counts = new int[0];

        sequences.clear();

        for (int i = 0; i < 128; ++i)
            for (int j = 0; j < 2; ++j)
                percents[i][j] = 0.0;
    }

    private void clean_up() {
        if (counts.length != 0)
            counts = new int[0];
    }

    /**
     * Lengths and counts are left empty here, so assign_lengths must follow before any step that
     * reads or writes counts.
     */
    void assign(String PROJECT, String CLASSIFICATION, String NAME, String PATH,
                String SUBSEQUENCES_PATH, int SEQUENCE_TYPE, int INDEX) {
        clean_up();
        initialize();

        project = PROJECT;
        classification = CLASSIFICATION;
        name = NAME;
        folder = PATH;
        subsequences = SUBSEQUENCES_PATH;
        sequenceType = SEQUENCE_TYPE;
        number = INDEX;
    }

    /**
     * unique == 1 reads the first half (distinct sequences) and unique == 0 reads the second half
     * (summed totals); for minLength 5, maxLength 8 and L 6, unique 1 gives counts[1] and unique 0
     * gives counts[6-5+8-5+1] = counts[5]; lengths outside the range give 0.
     */
    int getObservations(int L, int unique) {
        if (L < minLength || L > maxLength)
            return 0;
        
        if (unique == 0) {
            int N = L - minLength + maxLength - minLength + 1;
            return counts[N];
        }
        else
            return counts[L - minLength];
    }

    /**
     * Both bounds are inclusive; for 5 and 8 the array gets 8 slots, 4 per half.
     */
    void assign_lengths(int i, int j) {
        minLength = i;
        maxLength = j;

        int N = maxLength - minLength + 1;
        counts = new int[2 * N];
        for (int k = 0; k < N; ++k)
            counts[k] = 0;
    }

    /**
     * Only name, project and classification decide identity; folder, type and index are ignored.
     */
    boolean match(Sample other) {
        if (name.equals(other.name) && project.equals(other.project)
                && classification.equals(other.classification))
            return true;
        else
            return false;
    }

    /**
     * folder is joined directly to name, so it must end with a path separator for the file to land
     * inside it.
     */
    private String generate_final_file_name() {
        return folder + name + "_Sequences.txt";
    }

    /**
     * Bucket sort by total, highest first; for totals 7, 3, 7, maxCount 7 and minCount 3 give 5
     * bins, the buckets are 0, 4, 0 and order becomes 0, 2, 1; equal totals keep index order, and
     * sequences not in use are left out but still widen the range.
     */
    private void order_sequences(ArrayList<Integer> order) {
        int maxCount = 0;
        int minCount = 10000000;

        for (int i = 0; i < sequences.size(); ++i) {
            int N = sequences.get(i).getTotal();

            if (N > maxCount)
                maxCount = N;
            if (N < minCount)
                minCount = N;
        }

        int bins = maxCount - minCount + 1;

        List<List<Integer>> byCount = new ArrayList<>();
        for (int fill = 0; fill < bins; ++fill)
            byCount.add(new ArrayList<>());

        for (int i = 0; i < sequences.size(); ++i) {
            if (sequences.get(i).isInUse()) {
                int index = maxCount - sequences.get(i).getTotal();
                byCount.get(index).add(i);
            }
        }

        order.clear();
        order.ensureCapacity(sequences.size());
        
        for (int i = 0; i < byCount.size(); ++i)
            for (int j = 0; j < byCount.get(i).size(); ++j)
                order.add(byCount.get(i).get(j));
    }

    private void recursive_identical_matching(List<Integer> seqs, String letters, int I) {
        if (I >= sequences.get(seqs.get(0)).size()) {
            for (int i = 1; i < seqs.size(); ++i) {
                sequences.get(seqs.get(i)).setInUse(false);

                int total = sequences.get(seqs.get(0)).getTotal()
                        + sequences.get(seqs.get(i)).getTotal();
                sequences.get(seqs.get(0)).setTotal(total);
            }
            return;
        }

        for (int L = 0; L < letters.length(); ++L) {
            char c = letters.charAt(L);
            List<Integer> found = new ArrayList<>();

            for (int i = 0; i < seqs.size(); ++i)
                if (sequences.get(seqs.get(i)).isInUse()
                        && sequences.get(seqs.get(i)).getOrder(I) == c)
                    found.add(seqs.get(i));

            if (found.size() > 1)
                recursive_identical_matching(found, letters, I + 1);
        }
    }

    /**
     * matches lists the positions to split on, and number() here is the sequence index; sequences
     * that agree at every listed position are compared pairwise in full, and pairs differing at no
     * more than mutations positions become symmetric edges in mutants.
     */
    private void find_mutant_sequences(List<SequencePointer> seqs,
                                       List<List<Integer>> mutants, List<Integer> matches, char[] letters,
                                       int I, int mutations) {
        if (I >= matches.size()) {
            for (int i = 0; i < seqs.size() - 1; ++i) {
                int n1 = seqs.get(i).number();

                for (int j = i + 1; j < seqs.size(); ++j) {
                    int differences = 0;
                    // The scan stops as soon as differences passes the limit, because the exact
                    // count no longer matters.
                    for (int k = 0; k < seqs.get(i).pointer().size()
                            && differences <= mutations; ++k) {
                        if (seqs.get(i).charAt(k) == seqs.get(j).charAt(k))
                            continue;
                        differences++;
                    }
                    if (differences > mutations)
                        continue;

                    int n2 = seqs.get(j).number();

                    // is the match already in the matrix?
                    boolean known = false;
                    // The same pair can meet again under another match list, so the edge is only
                    // added once.
                    for (int k = 0; k < mutants.get(n1).size(); ++k) {
                        if (mutants.get(n1).get(k) == n2) {
                            known = true;
                            break;
                        }
                    }

                    if (!known) {
                        mutants.get(n1).add(n2);
                        mutants.get(n2).add(n1);
                    }
                }
            }
            return;
        }

        // The recursion consumes one listed position per level, keeping only in-use pointers that
        // share that position's character.
        int J = matches.get(I);
        for (char c : letters) {
            List<SequencePointer> found = new ArrayList<>();

            for (SequencePointer seqPointer : seqs)
                if (seqPointer.charAt(J) == c
                        && seqPointer.pointer().isInUse())
                    found.add(seqPointer);

            if (found.size() > 1)
                find_mutant_sequences(found, mutants, matches, letters, I + 1,
                        mutations);
        }
    }

    /**
     * matches is one adjacency list whose first entry is the node itself, because step3 seeds each
     * list with its own index; nothing happens if that node was already absorbed or fewer than two
     * members are still in use.
     */
    private void make_consensus_sequence(List<Integer> matches) {
        if (!sequences.get(matches.get(0)).isInUse())
            return;

        List<Integer> active = new ArrayList<>();
        for (int i = 0; i < matches.size(); ++i)
            if (sequences.get(matches.get(i)).isInUse())
                active.add(matches.get(i));

        if (active.size() < 2)
            return;

        List<Integer> observations = new ArrayList<>();
        for (int i = 0; i < active.size(); ++i) {
            observations.add(sequences.get(active.get(i)).getTotal());
        }

        // At each position every active member votes with its total; with A(total 5), C(3) and
        // A(1) the votes are A 6 and C 3, so A is written.
        int CN = 128;
        for (int i = 0; i < sequences.get(active.get(0)).size(); ++i) {
            int[] usages = new int[CN];
            for (int j = 0; j < CN; ++j)
                usages[j] = 0;

            for (int j = 0; j < active.size(); ++j) {
                usages[sequences.get(active.get(j)).getOrder(i)] += observations
                        .get(j);
            }

            char most = '*';
            long mostCount = 0;
            // Only 'A' to 'Z' can win, and the strict comparison keeps the earlier letter on a
            // tie; with no letter votes the position becomes '*'.
            for (int j = 'A'; j <= 'Z'; ++j) {
                if (usages[j] > mostCount) {
                    mostCount = usages[j];
                    most = (char) j;
                }
            }

            sequences.get(active.get(0)).setOrder(i, most);
        }

        // The consensus is stored in the first active member, which then absorbs the other
        // members' totals.
        for (int i = 1; i < active.size(); ++i) {
            sequences.get(active.get(i)).setInUse(false);

            int total = sequences.get(active.get(0)).getTotal()
                    + sequences.get(active.get(i)).getTotal();
            sequences.get(active.get(0)).setTotal(total);
        }
    }

    /**
     * For each in-use sequence, sums the totals of its whole adjacency list, itself included, and
     * then builds consensus lists from the largest sum downward, so heavier clusters claim shared
     * neighbors first.
     */
    private void make_consensus_sequences(List<List<Integer>> mutants) {
        List<Integer> totals = new ArrayList<>();
        for (int fill = 0; fill < mutants.size(); ++fill)
            totals.add(0);

        int max = 0;

        for (int i = 0; i < mutants.size(); ++i) {
            totals.set(i, 0);

            if (sequences.get(i).isInUse()) {
                for (int j = 0; j < mutants.get(i).size(); ++j)
                    totals.set(
                            i,
                            totals.get(i)
                                    + sequences.get(mutants.get(i).get(j))
                                    .getTotal());

                if (totals.get(i) > max)
                    max = totals.get(i);
            }
        }

        List<List<Integer>> byCount = new ArrayList<>();
        for (int fill = 0; fill < max; ++fill)
            byCount.add(new ArrayList<>());

        // The bucket index is max minus the sum, which puts the largest sums in the earliest
        // buckets.
        for (int i = 0; i < totals.size(); ++i)
            if (sequences.get(i).isInUse())
                byCount.get(max - totals.get(i)).add(i);

        for (int i = 0; i < byCount.size(); ++i) {
            for (int j = 0; j < byCount.get(i).size(); ++j) {
                int k = byCount.get(i).get(j);
                if (sequences.get(k).isInUse() && mutants.get(k).size() >= 2)
                    make_consensus_sequence(mutants.get(k));
            }
        }
    }

    /**
     * Each pointer marks a start offset (number()) where the same L characters begin; the method
     * writes "subsequence occurrences total" to the file for length L, where total sums the owning
     * sequences' totals once per occurrence, and then extends the match by each letter in turn.
     */
    private void recursive_subsequence_generation(FileWriter[] outputs,
                                                  List<SequencePointer> seqs, String letters, int L) {
        int I = seqs.get(0).number();

        String seq = "";
        for (int i = 0; i < L; ++i)
            seq += seqs.get(0).charAt(I + i);

        int total = 0;
        for (int i = 0; i < seqs.size(); ++i)
            total += seqs.get(i).pointer().getTotal();

        String result = seq + " " + seqs.size() + " " + total + "\n";

        try {
            // A slot stays null when step6 could not open its file.
            if (outputs[L - 1] != null)
                outputs[L - 1].write(result);
        } catch (IOException ignored) { }

        for (int M = 0; M < letters.length(); ++M) {
            char c = letters.charAt(M);
            List<SequencePointer> found = new ArrayList<>();

            for (int i = 0; i < seqs.size(); ++i)
                if (seqs.get(i).pointer().isInUse()) {
                    // n is the next position after the current subsequence, and it must stay
                    // inside the sequence before its character is read.
                    int n = seqs.get(i).number() + L;
                    if (n < seqs.get(i).pointer().size()
                            && seqs.get(i).charAt(n) == c)
                        found.add(seqs.get(i));
                }

            if (found.size() > 0)
                recursive_subsequence_generation(outputs, found, letters,
                        L + 1);
        }
    }

    private void recursive_alphabetizer(List<SequencePointer> searching,
                                        List<SequencePointer> stored,
                                        int I, String letters) {

        for (int i = 0; i < searching.size(); ++i) {
            if (searching.get(i).pointer().size() == I)
                stored.add(searching.get(i));
        }

        for (int L = 0; L < letters.length(); ++L) {
            char c = letters.charAt(L);
            List<SequencePointer> found = new ArrayList<>();

            for (int i = 0; i < searching.size(); ++i)
                if (searching.get(i).pointer().isInUse()
                        && searching.get(i).pointer().size() > I
                        && searching.get(i).charAt(I) == c)
                    found.add(searching.get(i));

            if (found.size() > 1)
                recursive_alphabetizer(found, stored, I + 1, letters);
            else if (found.size() == 1)
                stored.add(found.get(0));
        }
    }

    /**
     * Replaces indexes with the sorted order; entries not in use and those dropped by the walk
     * disappear from the list.
     */
    private void alphabetize_sequences(List<Integer> indexes, String letters) {
        List<SequencePointer> searching = new ArrayList<>();

        for (int i = 0; i < indexes.size(); ++i)
            if (sequences.get(indexes.get(i)).isInUse())
                searching.add(new SequencePointer(
                        sequences.get(indexes.get(i)), indexes.get(i)));

        List<SequencePointer> stored = new ArrayList<>();
        recursive_alphabetizer(searching, stored, 0, letters);

        indexes.clear();
        for (int i = 0; i < stored.size(); ++i)
            indexes.add(stored.get(i).number());
    }

    /**
     * Slot 0 gets the number of in-use sequences and slot N the sum of their totals, which
     * overwrites the per-length slots for minLength until step5 refills them.
     */
    void count_sequences() {
        int N = maxLength - minLength + 1;

        counts[0] = 0;
        counts[N] = 0;

        for (int i = 0; i < sequences.size(); ++i)
            if (sequences.get(i).isInUse()) {
                counts[0]++;
                counts[N] += sequences.get(i).getTotal();
            }
    }

    boolean processing_completion_check() {
        if (Files.exists(Paths.get(generate_final_file_name())))
            return true;
        else
            return false;
    }

    /**
     * Each line is split on single spaces; the first token and the integer in the second token go
     * to Sequence.assign. Only IOException is caught, so a file that fails to read is logged and
     * skipped while the other files still load.
     */
    void step1_collect_sequences(List<String> fileNames) {

        logger.debug("Starting step1_collect_sequences, fileNames: {}", fileNames);

        // Earlier sequences are discarded, so each call replaces the whole set.
        sequences.clear();

        for (int i = 0; i < fileNames.size(); ++i)
            try (BufferedReader br = new BufferedReader(new FileReader(
                    fileNames.get(i)))) {

                String line;
                while ((line = br.readLine()) != null) {
                    String[] lineParts = line.split(" ");
                    String seq = lineParts[0];
                    int n = Integer.valueOf(lineParts[1]);

                    Sequence sequence = new Sequence();
                    sequence.assign(seq, 1, n);
                    sequences.add(sequence);
                }

            } catch (IOException e) {
                logger.error("Trying read from file {}.", fileNames.get(i));
                logger.catching(e);
            }

        logger.debug("Sequences.size={}", sequences.size());

        count_sequences();

        logger.debug("After update: counts[0]={}; counts[1]={}", counts[0], counts[1]);
    }

    /**
     * Handles one starting letter, chosen by I, so callers run it once per letter index; the
     * recursion starts at position 1 because position 0 already matches.
     */
    void step2_find_unique_sequences(int I, String letters) {
        char c = letters.charAt(I);
        logger.debug("Start step2 for sample {} and char {}", generate_label(), c);

        for (int L = minLength; L <= maxLength; ++L) {
            List<Integer> found = new ArrayList<>();

            for (int i = 0; i < sequences.size(); ++i)
                if (sequences.get(i).size() == L
                        && sequences.get(i).getOrder(0) == c)
                    found.add(i);

            logger.debug("For sample {} found {} sequences that start with {}",
                    generate_label(), found.size(), c);

            if (found.size() > 1)
                recursive_identical_matching(found, letters, 1);

            logger.debug("Finished with {} for sample {}", c, generate_label());
        }
    }

    void step3_find_mutant_sequences(String letters, int mutations) {
        logger.debug("Start step3_find_mutant_sequences for sample {} with {} sequences", 
                generate_label(), sequences.size());

        // High-total sequences come first, which fixes the order of the pointers that are
        // compared.
        ArrayList<Integer> order = new ArrayList<>();

        order_sequences(order);

        logger.debug("Completed order_sequences for sample {}, size={}", 
                generate_label(), order.size());

        List<List<Integer>> mutants = new ArrayList<>();

        for (int fill = 0; fill < sequences.size(); ++fill)
            mutants.add(new ArrayList<>());

        // Each node's list starts with itself, and make_consensus_sequence relies on this first
        // entry.
        for (int i = 0; i < sequences.size(); ++i)
            mutants.get(i).add(i);

        for (int L = minLength; L <= maxLength; ++L) {

            logger.debug("Looping through lengths: {}", L);

            List<SequencePointer> found = new ArrayList<>();

            for (int i = 0; i < order.size(); ++i) {
                int j = order.get(i);
                if (sequences.get(j).isInUse() && sequences.get(j).size() == L)
                    found.add(new SequencePointer(sequences.get(j), j));
            }

            logger.debug("Found {} isInUse sequences in sample {}", found.size(),
                    generate_label());

            if (found.size() >= 2) {
                List<List<Integer>> matchLists = new ArrayList<>();

                logger.debug("For sample {}, letters={}; mutations={}", generate_label(),
                        letters, mutations);

                // Support fills matchLists with the position lists that find_mutant_sequences
                // splits on.
                new Support().create_match_lists(matchLists, mutations, L,
                        found.size(), letters);

                logger.debug("For sample {}, matchLists.size: {}; matchLists: {}",
                        generate_label(), matchLists.size(), matchLists);

                for (int i = 0; i < matchLists.size(); ++i) {

                    logger.debug("For sample {}, looping through matchLists, current matchList: {}",
                            generate_label(), matchLists.get(i));

                    find_mutant_sequences(found, mutants, matchLists.get(i), letters.toCharArray(), 0,
                            mutations);

                    logger.debug("For sample {}, Unique={}; Total={}", generate_label(),
                            getObservations(L, 1),getObservations(L, 0));
                }
            }
        }

        // Consensus runs once, after the edges for every length are collected, and then the counts
        // are refreshed.
        make_consensus_sequences(mutants);

        count_sequences();
    }

    /**
     * Has no effect unless sequenceType is 1; a sequence stops being in use at its first '*'.
     */
    void step4_remove_stop_codons() {
        if (sequenceType == 1) {
            int i, j;

            for (i = 0; i < sequences.size(); ++i)
                if (sequences.get(i).isInUse()) {
                    for (j = 0; j < sequences.get(i).size(); ++j)
                        if (sequences.get(i).getOrder(j) == '*') {
                            sequences.get(i).setInUse(false);
                            break;
                        }
                }

            count_sequences();
        }
    }

    void step5_file_generation() {
        String fileName;
        int i, j;
        double sum1, sum2;

        for (i = 0; i < 128; ++i)
            for (j = 0; j < 2; ++j)
                percents[i][j] = 0.0;

        for (i = 0; i < sequences.size(); ++i)
            if (sequences.get(i).isInUse()) {
                for (j = 0; j < sequences.get(i).size(); ++j) {
                    int k = sequences.get(i).getOrder(j);
                    percents[k][0] += 1.0;
                    percents[k][1] += sequences.get(i).getTotal();
                }
            }

        sum1 = 0.0;
        sum2 = 0.0;

        for (i = 0; i < 128; ++i) {
            sum1 = sum1 + percents[i][0];
            sum2 = sum2 + percents[i][1];
        }

        // With no in-use sequences both sums are 0 and every share becomes NaN, which then fails
        // the threshold test, so the file is left empty.
        for (i = 0; i < 128; ++i) {
            percents[i][0] = percents[i][0] / sum1;
            percents[i][1] = percents[i][1] / sum2;
        }

        fileName = folder + name + "_Character_Percents.txt";

        try (FileWriter output = new FileWriter(fileName)) {
            String line;

            // Only characters that occur are written, as "character share weightedShare".
            for (i = 0; i < 128; ++i)
                if (percents[i][0] > 0.000000001) {
                    line = (char)i + " " + percents[i][0] + " "
                            + percents[i][1] + "\n";
                    output.write(line);
                }

        } catch (IOException ignored) { }

        int N = maxLength - minLength + 1;

        // Both halves are refilled from scratch, the first with per-length sequence counts and the
        // second with per-length totals.
        for (i = 0; i < 2 * N; ++i)
            counts[i] = 0;

        for (i = 0; i < sequences.size(); ++i)
            if (sequences.get(i).isInUse()) {
                int L = sequences.get(i).size();
                counts[L - minLength]++;
                counts[L - minLength + N] += sequences.get(i).getTotal();
            }

        fileName = folder + name + "_Sequence_Observations.txt";

        try (FileWriter output = new FileWriter(fileName)) {
            String line;
            int L;

            for (L = minLength; L <= maxLength; ++L) {
                line = L + " " + counts[L - minLength] + " "
                        + counts[L - minLength + N] + "\n";

                output.write(line);
            }

        } catch (IOException ignored) { }

        // This restores the overall figures in slots 0 and N after the per-length file is written.
        count_sequences();
    }

    /**
     * Opens one file per length from 1 to maxLength for letter c, then seeds one pointer at every
     * position where c occurs in an in-use sequence, with number() as that position.
     */
    void step6_make_subsequence_lists(char c, String letters) {
        FileWriter[] outputs = new FileWriter[maxLength];

        for (int i = 1; i <= maxLength; ++i) {
            String index = "" + i;
            String fileName = subsequences + name + "_" + index + "_" + c
                    + "_Subsequences.txt";

            try {
                outputs[i - 1] = new FileWriter(fileName);
            } catch (IOException ignored) { }
        }

        List<SequencePointer> found = new ArrayList<>();
        for (int i = 0; i < sequences.size(); ++i)
            if (sequences.get(i).isInUse()) {
                for (int j = 0; j < sequences.get(i).size(); ++j)
                    if (sequences.get(i).getOrder(j) == c)
                        found.add(new SequencePointer(sequences.get(i), j));
            }

        // The recursion starts at length 1, which writes the single-letter count of c first.
        if (found.size() > 0)
            recursive_subsequence_generation(outputs, found, letters, 1);

        for (int i = 0; i < maxLength; ++i)
            try {
                if (outputs[i] != null)
                    outputs[i].close();
            } catch (IOException ignored) { }
    }

    /**
     * Writes "sequence 1 total" lines, highest total first, with equal totals ordered by letters;
     * sequences is emptied at the end, so step1 must run again before any further step.
     */
    void step7_make_sequence_list(String letters) {
        String fileName = generate_final_file_name();
        int max = 0;

        for (int i = 0; i < sequences.size(); ++i)
            if (sequences.get(i).isInUse()
                    && sequences.get(i).getTotal() > max)
                max = sequences.get(i).getTotal();

        // Bucket i holds the sequences whose total is max - i.
        List<List<Integer>> byCount = new ArrayList<>();
        for (int fill = 0; fill < max; ++fill)
            byCount.add(new ArrayList<>());

        for (int i = 0; i < sequences.size(); ++i)
            if (sequences.get(i).isInUse())
                byCount.get(max - sequences.get(i).getTotal()).add(i);

        try (FileWriter output = new FileWriter(fileName)) {
            String line;

            for (int i = 0; i < byCount.size(); ++i) {
                if (byCount.get(i).size() != 0) {
                    alphabetize_sequences(byCount.get(i), letters);

                    for (int j = 0; j < byCount.get(i).size(); ++j) {
                        int k = byCount.get(i).get(j);
                        line = sequences.get(k).sequence() + " 1 "
                                + sequences.get(k).getTotal() + "\n";

                        output.write(line);
                    }
                }
            }

        } catch (IOException e) {
            // A partly written list is removed, so processing_completion_check does not pass it.
            logger.error("Trying to write to file {}.", fileName);
            logger.catching(e);
            Paths.get(fileName).toFile().delete();
        }

        sequences.clear();
    }
}
