package com.bralador.pqcore.topapp;

/**
 * Common base of the script values and of the script's execution servers (data tables, rows,
 * columns, the execution core), so that a variant can hold any of them.
 */
public class CObjectX
{
}
