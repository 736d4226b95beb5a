/*
 * Builds one project, or the whole workspace, as a user-visible job scheduled under the workspace
 * build rule. When a job starts, it first cancels other jobs of the same class that its own work
 * already covers, so repeated requests collapse into the widest one.
 */
package com.rallemex.ui.util;

import com.rallemex.ui.internal.UIMessages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;

public class CoreUtility {

	/**
	 * Returns a user job that builds the given project, or the whole
	 * workspace if the project is null.
	 */
	public static Job getBuildJob(IProject project) {
		Job buildJob = new BuildJob(UIMessages.CoreUtility_job_title, project);
		// Jobs holding conflicting scheduling rules do not run at the same time, so this job waits
		// for other builds that use the build rule.
		buildJob.setRule(ResourcesPlugin.getWorkspace().getRuleFactory().buildRule());
		buildJob.setUser(true);
		return buildJob;
	}

	private static final class BuildJob extends Job {

		private final IProject fProject;

		private BuildJob(String name, IProject project) {
			super(name);
			fProject = project;
		}

		/**
		 * A workspace-wide job (null project) covers every job; a project job covers only jobs for
		 * an equal project, so a project job never cancels a workspace job.
		 */
		public boolean isCoveredBy(BuildJob other) {
			if (other.fProject == null)
				return true;

			return fProject != null && fProject.equals(other.fProject);
		}

		protected IStatus run(IProgressMonitor monitor) {
			// Locking on the class object lets only one build job at a time run the cancel scan;
			// the scan finds jobs because belongsTo matches the manual build family.
			synchronized (getClass()) {
				if (monitor.isCanceled())
					return Status.CANCEL_STATUS;
				IJobManager manager = Job.getJobManager();
				Job[] jobs = manager.find(ResourcesPlugin.FAMILY_MANUAL_BUILD);
				for (int i = 0; i < jobs.length; i++) {
					Job job = jobs[i];
					if (job != this && job instanceof BuildJob && ((BuildJob) job).isCoveredBy(this))
						job.cancel();
				}
			}
			try {
				// Two work units: one for the full project build, then one for an incremental
				// build of the whole workspace.
				if (fProject != null) {
					monitor.beginTask(Message.format(UIMessages.CoreUtility_buildproject_taskname,
							fProject.getName()), 2);
					fProject.build(IncrementalProjectBuilder.FULL_BUILD, new SubProgressMonitor(
							monitor, 1));
					getWorkspace().build(IncrementalProjectBuilder.INCREMENTAL_BUILD,
							new SubProgressMonitor(monitor, 1));
				} else {
					monitor.beginTask(UIMessages.CoreUtility_buildall_taskname, 2);
					getWorkspace().build(IncrementalProjectBuilder.FULL_BUILD,
							new SubProgressMonitor(monitor, 2));
				}
			} catch (CoreException e) {
				// A build failure is reported as the job's returned status; the monitor is closed
				// in every case by the finally block.
				return e.getStatus();
			} catch (OperationCanceledException e) {
				return Status.CANCEL_STATUS;
			} finally {
				monitor.done();
			}
			return Status.OK_STATUS;
		}

		public boolean belongsTo(Object family) {
			return ResourcesPlugin.FAMILY_MANUAL_BUILD == family;
		}
	}

	protected static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}
}
