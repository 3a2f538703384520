/*
 * Stand-in for the cast SDK's command error com.castsdk.service.command.ServiceCommandError (not
 * served by any registry): the error a cast device answers a command with.
 */
package com.castsdk.service.command;

public class ServiceCommandError extends Exception {
}
