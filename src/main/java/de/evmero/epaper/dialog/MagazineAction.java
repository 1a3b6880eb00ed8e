/*
 * The actions that the magazine action dialog can list for an issue.
 */
package de.evmero.epaper.dialog;

enum MagazineAction { Download, Online, Offline, Preview, Purchase, Delete }
