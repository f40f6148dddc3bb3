/*
 * Runs one processing pass. processing_setup builds a Project and sets processor.basic. Sequences
 * are then identified in NGS and reprocessing files, and a per-sample summary is written when NGS
 * files exist. Each sample is then processed as its own task on a work-stealing pool. The run
 * summary records completion only after every task has been waited on.
 */
package edu.valvatra.chemengr.pdl.imune;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

class MainMethodsPyx {
	
	
	/**
	 * With 8 processors the available count is 7 and the default is 4: a request of 0 gives 4, 10
	 * gives 7, and 3 gives 3. With 1 processor both values are 1.
	 */
	static int get_thread_request_number(int command_line_threads) {
		int processors = Runtime.getRuntime().availableProcessors();
		int availableThreads = Math.max(processors - 1, 1);
		int defaultThreads = Math.max(processors/2, 1);
		
		int threadRequestNumber = command_line_threads == 0 ? defaultThreads : Math.min(command_line_threads, availableThreads);
		
		return threadRequestNumber;
	}
	
	
	static void processing_run(String[] useLines, String commandFile, int threadMax) {
		// Use this instance variable to access basic methods.
		ProcessMethodsPyx processor = new ProcessMethodsPyx();
		
		// Must come first, because it creates processor.basic, which identify_sequences and every
		// sample task use.
		Project project = processor.processing_setup( useLines, commandFile );
		processor.identify_sequences(project.processFiles, project.reprocessFiles, threadMax );

		if ( !project.processFiles.isEmpty() ) {
			processor.processing_summary( project.samples, project.processFiles );
		}
		
		// newWorkStealingPool rejects a parallelism below 1, so threadMax must be positive here.
		ExecutorService executorService = Executors.newWorkStealingPool(threadMax);
		List<Future<Integer>> futuresList = new ArrayList<>();	
		for( PySample sample : project.samples ) {
			Future<Integer> f = executorService.submit(new Callable<Integer>() {
				public Integer call() {
					List<String> files = processor.find_sequence_files(sample, project.processFiles, 
							project.reprocessFiles);
					String result = sample.process_sequences( processor.basic, files, 
							project.mutations, threadMax);
					// The thrown exception reaches Future.get as an ExecutionException.
					// waitForThreadsToComplete logs it and moves on, so the other samples and the
					// final summary line still go ahead.
					if ( result == null || !result.equals("success")) {
						throw new CompletionException(
								"Failure of processor thread for sample " + sample.generate_label(), new Throwable());
					}
					return 0; 
				}
			});
			futuresList.add(f);
		}
		processor.waitForThreadsToComplete( futuresList );
		executorService.shutdown();		
		
		processor.basic.summary_update(
				"Processing of all samples is complete" + BasicPy.get_date_and_time());
	}

}
