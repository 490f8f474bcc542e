/*
 * Class with no fields or methods; it carries no data.
 */
package com.cyteria.ibedflex.entities;

public class EmptyEntity {
}
